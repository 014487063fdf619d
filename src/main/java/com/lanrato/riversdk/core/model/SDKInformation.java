/*
 * Collects device, network, locale and app facts once into one shared instance, so later code can
 * read them from memory through getters. init reads each value through helper utilities, signs the
 * Android ID into deviceID, and loads the config class fields and manifest meta-data into maps. It
 * then looks up the advertiser code in the config map and starts loading the Google Play ad id.
 * isInit tracks whether init has run to the end: reInitData runs init only when the flag is false,
 * and clearData sets it back to false. LoginDao stores the gpid and the login id between runs.
 */
package com.lanrato.riversdk.core.model;

import android.content.Context;

import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.DeviceUUIDFactory;
import com.lanrato.riversdk.common.utils.DevicesUtil;
import com.lanrato.riversdk.common.utils.DisPlayUtil;
import com.lanrato.riversdk.common.utils.MacAddressUtil;
import com.lanrato.riversdk.common.utils.ManifestUtil;
import com.lanrato.riversdk.common.utils.NetUtil;
import com.lanrato.riversdk.common.utils.PackageUtil;
import com.lanrato.riversdk.common.utils.ReflectUtil;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.dao.LoginDao;

/**
 * SDK 设备及应用信息
 */
public class SDKInformation {

    public static final String TAG = "SDKInformation";
    // 单例对象
    private static volatile SDKInformation instance = null;

    // 初始化SDK的时候是否调用过Init方法
    private boolean isInit = false;

    // 设备相关信息
    // 设备系统
    private String deviceType = "";
    // 设备型号
    private String deviceModel = "";
    // 设备ID
    private String deviceID = "";
    // 设备ID不加密
    private String ueDeviceID = "";
    // 设备IMEI
    private String imei = "";
    // 设备Google Play ID
    private volatile String gpid = "";
    // 网络类型
    private String netType = "";
    // Mac 地址
    private String mac = "";
    // 时区
    private String timeZone = "";
    // 屏幕分辨率
    private String ratio = "";
    // 电量
    private String battery = "";
    // 语言
    private String language = "";
    // 地区
    private String country = "";
    // 操作系统版本
    private String osVersion = "";
    //应用相关信息
    private String customUserID = "";
    /**
     * Filled from the config map key "PTCODE" during init; stays "" until then.
     */
    private String advertiser = "";
    private String packageName = "";
    /**
     * The manifest versionCode, kept as the string PackageUtil returns.
     */
    private String packageVersion = "";
    // 游戏接入信息 Map
    private DataMap sdkConfigMap;
    // 游戏配置文件获取的信息
    private DataBundle metaDataBundle;


    /**
     * Storage for the gpid and the login id; it is made together with the instance.
     */
    private LoginDao mLoginDao = new LoginDao();
    // init 时的 Application Context，用于读取保存的登录 ID
    private Context appContext;


    private SDKInformation() {

    }


    /**
     * Double-checked creation: instance is volatile, so a thread that sees it non-null without the
     * lock sees a fully built object. The inner check stops two threads that both passed the outer
     * check from building two instances.
     */
    public static SDKInformation getInstance() {
        if (instance == null) {
            synchronized (SDKInformation.class) {
                if (instance == null) {
                    instance = new SDKInformation();
                }
            }
        }

        return instance;
    }


    /**
     * 获取设备的一些参数信息
     */
    public void init(final Context context, String configClassPath) {
        // Keeps the application context rather than the caller's context, so the singleton holds
        // no Activity; getLoginId returns "" until this is set.
        appContext = context.getApplicationContext();
        // 获取设备类型
        deviceType = DevicesUtil.getDeviceType();
        // 获取设备型号
        deviceModel = DevicesUtil.getDeviceModel();
        // ANDROID_ID 不加密
        ueDeviceID = DevicesUtil.getAndroidID(context);
        // ANDROID_ID 加密
        deviceID = SignUtils.sign(ueDeviceID);

        // 获取设备 IMEI
        imei = DevicesUtil.getDeviceId(context);

        // 获取网络类型
        netType = NetUtil.getNetWorkType(context);

        // 获取设备的 MAC 信息
        mac = MacAddressUtil.getMacAddress(context);

        // 获取时区信息
        timeZone = DevicesUtil.getTimeZone();

        // 获取屏幕分辨率信息
        ratio = DisPlayUtil.getScreenResolution(context);

        // 获取手机电池信息
        battery = DevicesUtil.getBatteryStatus(context);

        // 获取当前系统语言信息
        language = DevicesUtil.getSystemLanguage();

        // 获取当前系统国家地区信息
        country = DevicesUtil.getSystemCountry();

        // 获取当前系统的版本
        osVersion = DevicesUtil.getOSVersion();

        // 获取UID
        customUserID = new DeviceUUIDFactory(context).getDeviceUUID().toString();

        // 保存游戏配置文件接入的信息到内存中,减少IO
        DataMap map = new DataMap();
        // Every field of the class named by configClassPath becomes a map entry. The map is filled
        // before it is stored, so the field never holds a half-filled map.
        map.putAll(ReflectUtil.getAllFileldAndValue(configClassPath));
        sdkConfigMap = map;
        //保存包名参数
        packageName = PackageUtil.getPackageName(context);
        // 保存游戏manifest文件接入的信息
        DataBundle bundle = new DataBundle();
        // getChannelId reads "RiverSDK.PublishPlatform" from this bundle.
        bundle.putBundle(ManifestUtil.getAllMetaData(context));
        metaDataBundle = bundle;
        // 获取Manifest中的versionCode
        packageVersion = PackageUtil.getVersionCode(context);
        //获取广告投放代码
        advertiser = sdkConfigMap.getStringData("PTCODE");
        //获取Google Play 广告ID
        initGPId(context);

        // Set last: if any step above throws, the flag stays false and the next reInitData runs
        // init again.
        isInit = true;
    }

    /**
     * 获取设备操作系统
     *
     * @return 设备类型
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * 获取设备ID
     *
     * @return 设备ID
     */
    public String getDeviceID() {
        return deviceID;
    }

    /**
     * 获取设备ID ue 不加密
     *
     * @return 设备ID
     */
    public String getUeDeviceID() {
        return ueDeviceID;
    }

    /**
     * 获取设备imei
     *
     * @return 设备imei
     */
    public String getImei() {
        return imei;
    }

    /**
     * 获取设备GPID
     *
     * @return 设备GPID
     */
    public String getGpid() {
        return gpid;
    }

    /**
     * 获取网络类型
     *
     * @return 网络类型
     */
    public String getNetType() {
        return netType;
    }

    /**
     * 获取设备mac
     *
     * @return 设备mac
     */
    public String getMac() {
        return mac;
    }

    /**
     * 获取设备时区
     *
     * @return 设备时区
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * 获取设备屏幕分辨率
     *
     * @return 屏幕分辨率
     */
    public String getRatio() {
        return ratio;
    }

    /**
     * 获取设备的电量
     *
     * @return 设备电量
     */
    public String getBattery() {
        return battery;
    }

    /**
     * 获取当前系统语言
     *
     * @return 系统语言
     */
    public String getLanguage() {
        return language;
    }

    /**
     * 获取当前系统地区
     *
     * @return 系统地区
     */
    public String getCountry() {
        return country;
    }

    /**
     * 获取操作系统版本
     *
     * @return 操作系统版本
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * 获取应用包名
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * 获取配置的接入数据
     */
    public DataMap getSdkConfigMap() {
        return sdkConfigMap;
    }

    /**
     * 获取manifest 配置参数
     */
    public DataBundle getMetaDataBundle() {
        return metaDataBundle;
    }

    /**
     * 获取渠道（manifest 的 RiverSDK.PublishPlatform）
     */
    public String getChannelId() {
        // Returns null before init has built the bundle.
        return metaDataBundle == null ? null : metaDataBundle.getStringData("RiverSDK.PublishPlatform");
    }

    /**
     * 获取保存的登录 ID（LoginDao），init 之前或未保存时返回 ""
     */
    public String getLoginId() {
        return appContext == null ? "" : mLoginDao.getLoginId(appContext);
    }

    /**
     * 获取包的版本信息
     */
    public String getPackageVersion() {
        return packageVersion;
    }

    /**
     * 获取UID
     */
    public String getCustomUserID() {
        return customUserID;
    }

    /**
     * 获取广告投放代码
     */
    public String getAdvertiser() {
        return advertiser;
    }

    /**
     * 获取设备型号
     */
    public String getDeviceModel() {
        return deviceModel;
    }


    /**
     * 保存google play id
     *
     * @param gpADId
     */
    public void setGpid(Context context, String gpADId) {
        // Updates memory first, then saves the value, so the next init finds a stored value and
        // skips the fetch.
        this.gpid = gpADId;
        mLoginDao.setGPId(context, this.gpid);
    }

    /**
     * 初始化google play ID
     *
     * @param context
     */
    private void initGPId(final Context context) {

        // A saved id wins; the network lookup happens only when nothing useful is stored.
        String gpid = mLoginDao.getGPId(context);

        if (StringUtils.isEmpty(gpid)) {
            // The ad id is fetched on a new thread. Until setGpid runs, getGpid returns the
            // earlier value, which is "" on the first init; the field is volatile, so other
            // threads see the new value once it is written.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The fetched value is saved as is; if it is empty, the next init sees an
                    // empty stored value and fetches again.
                    setGpid(context, ActivityUtils.getGoogleAdvertisingId(context));
                }
            }).start();
        } else {
            this.gpid = gpid;
        }
    }


    public void reInitData(Context context, String configClassPath) {
        // Makes repeated calls cheap: after a complete init, nothing is read again until
        // clearData.
        if (!isInit) {
            init(context, configClassPath);
        }
    }

    public void clearData() {
        // Clears only the flag; every field keeps its value until the next init overwrites it.
        isInit = false;
    }


}
