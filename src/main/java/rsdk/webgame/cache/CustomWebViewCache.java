/*
 * Serves WebView resource requests from a two-generation on-disk cache under the app's files
 * directory, keyed by the URL with "/" and "?" removed and validated by a crc32 query parameter.
 * initCustomWebViewCache must run first: it sets the activity, the preferences and both directory
 * paths, and once the stored period has elapsed it empties oldCache and renames newCache into its
 * place. shouldInterceptRequest then tries newCache, then oldCache, then the network through Util.
 * The enabled flag, the period and the last rotation time persist in the "data" preferences.
 */
package rsdk.webgame.cache;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;

public class CustomWebViewCache {

    private static String Tag = "CustomWebViewCache";

    /**
     * Set only by initCustomWebViewCache; shouldInterceptRequest returns null while it is null.
     */
    private static Activity mActivity;
    /**
     * Absolute directory paths ending in "/", so a file name can be appended directly; both stay
     * empty when init finds caching disabled.
     */
    protected static String oldCache = "";
    protected static String newCache = "";
    // 是否启用自定义缓存
    private static boolean isUseCustomCache = true;
    // 自定义缓存配置
    private static String lastTimeTag = "last_time";
    private static String effectiveTimeTag = "effectiveTimeTag";
    private static String customCacheTag = "custom_cache_tag";
    // 默认缓存生效时间 30天
    private static long effectiveTime = 30 * 24 * 3600;
    private static SharedPreferences sharedPreferences;


    // 初始化整个配置， 在使用的时候一定要先初始化
    public static void initCustomWebViewCache(Activity activity){

        if(activity == null){
            throw new RuntimeException("activity can not bee bull");
        }
        mActivity = activity;
        sharedPreferences = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);

        // The persisted flag wins over the field default, so closeCustomCache stays in effect
        // across launches.
        isUseCustomCache = sharedPreferences.getBoolean(customCacheTag, true);

        if(!isUseCustomCache){
            return;
        }

        String path = mActivity.getFilesDir().getAbsolutePath();
        String packageName = mActivity.getApplicationContext().getPackageName();


        oldCache = path + "/" + packageName + "/" + "oldCache" + "/";
        newCache = path + "/" + packageName + "/" + "newCache" + "/";

        Log("oldCache", oldCache);
        Log("newCache", newCache);

        File newCacheDir = new File(newCache);
        // A plain file occupying the directory path is deleted before mkdirs creates the
        // directory.
        if(!newCacheDir.isDirectory()){
            newCacheDir.delete();
            newCacheDir.mkdirs();
        }

        File oldCacheDir = new File(oldCache);
        if(!oldCacheDir.isDirectory()){
            oldCacheDir.delete();
            oldCacheDir.mkdirs();
        }

        // 获取到当前存储的时间戳
        long lastTime = sharedPreferences.getLong(lastTimeTag, 0);
        // 有效时间
        effectiveTime =  sharedPreferences.getLong(effectiveTimeTag, effectiveTime);



        Log("lastTime", lastTime, "lastTimedata", Util.secondToDate(lastTime, "yyyy-MM-dd hh:mm:ss"),"effectiveTime", effectiveTime);

        long nowLong = Util.getCurTimeSeconds();


        // 缓存过期后，新缓存转为老缓存
        if(nowLong - lastTime > effectiveTime){
            // 新时间写入到 SharedPreferences 中
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putLong(lastTimeTag, nowLong);
            edit.commit();

            // deleteFile removes the files but keeps the directories; after the rename newCache is
            // absent until shouldInterceptRequest recreates it with verifyDirectory.
            Util.deleteFile(oldCacheDir);
            newCacheDir.renameTo(oldCacheDir);
        }
    }


    // 返回缓存文件
    public static WebResourceResponse shouldInterceptRequest(WebView view, String url){

        if(!isUseCustomCache){
            Log("缓存功能已经禁用");
            return null;
        }

        if(mActivity == null){
            Log("activity is null");
            return null;
        }

        // A URL without a crc32 query value yields "", and such requests fall back to the
        // WebView's normal loading.
        String urlCrc32 = Util.getUrlCrc32(url);

        // 没有crc32值不能走自定义缓存
        if("".equals(urlCrc32)){
            return null;
        }

        Log("url=", url);

        // 验证存储目录
        Util.verifyDirectory(newCache);
        Util.verifyDirectory(oldCache);

        // Each level's exception drops to the next source: a missing, non-file or CRC-mismatched
        // newCache entry, then the same for oldCache, then a download that is also written into
        // newCache; null is returned only when all three fail.
        try {

            Log("加载 newCache 文件 开始");
            return Util.loadLocalFile(newCache, url, view, mActivity);
        } catch (Exception e) {

            Log("加载 newCache 文件 失败", e.getMessage());
            e.printStackTrace();

            try {

                Log("加载 oldCache 文件 开始");
                return Util.loadLocalFile(oldCache, url, view, mActivity);
            } catch (Exception err) {

                Log("加载 oldCache 文件 失败", err.getMessage());
                err.printStackTrace();

                try {

                    Log("网络下载 文件 开始");
                    return Util.loadNetworkFile(newCache, url);
                } catch (Exception err2) {

                    // The failure is reported to the page's gameCustomCacheStatic function before
                    // returning null.
                    Util.cacheReport(mActivity, view, url, 0, "net_downtolocal_fail");

                    Log("网络下载 文件 失败", err2.getMessage());
                    err2.printStackTrace();

                    return null;
                }
            }
        }
    }


    // 手动 清空目录以及子文件
    public static void clearDirCache(){
        Util.deleteFile(new File(newCache));
        Util.deleteFile(new File(oldCache));
    }

    // 手动携带文件名字删除文件
    public static void clearFileCache(String fileName){
        // 替换掉特殊字符串
        fileName = fileName.replace("/", "").replace("?", "");

        File newCacheFile = new File(newCache + fileName);
        newCacheFile.delete();

        File oldCacheFile = new File(oldCache + fileName);
        oldCacheFile.delete();
    }

    /**
     * 设置自定义缓存参数配置
     * @param seconds 缓存时常 单位秒
     */
    public static void openCustomCache(long seconds) {

        // A zero or negative value keeps the current period and only re-enables caching.
        if(seconds > 0){
            effectiveTime = seconds;
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putLong(effectiveTimeTag, effectiveTime);
            edit.commit();
        }

        setIsUseCustomCache(true);
    }

    // 关闭自定义缓存
    public static void closeCustomCache() {
        setIsUseCustomCache(false);
    }

    // 是否使用自定义缓存
    private static void setIsUseCustomCache(boolean isUseCustomCache) {
        CustomWebViewCache.isUseCustomCache = isUseCustomCache;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(customCacheTag, CustomWebViewCache.isUseCustomCache);
        edit.commit();
    }

    public static void Log(Object ... objects){

        if(objects == null || objects.length == 0){
            return;
        }

        // Each argument is prefixed with two spaces, so Log("url=", "a") logs "  url=  a".
        String text = "";
        int length = objects.length;
        for (int i = 0; i < length; i++) {
            text += "  " + objects[i];
        }

        Log.d(Tag, text);
    }
}
