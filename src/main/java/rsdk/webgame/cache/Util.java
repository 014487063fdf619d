/*
 * Helpers behind CustomWebViewCache: directory setup, recursive file deletion, reading a cached
 * file with CRC32 verification, downloading a URL into the cache, and reporting cache events to
 * the page through JavaScript. A cached file's name is the URL with "/" and "?" removed, and its
 * expected checksum comes from the URL's crc32 query parameter, so the URL alone locates and
 * validates an entry. loadLocalFile and loadNetworkFile throw on failure, which CustomWebViewCache
 * uses to fall through to the next source, and timing or verification problems go to cacheReport.
 */
package rsdk.webgame.cache;

import android.app.Activity;
import android.provider.Settings;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.CRC32;

public class Util {
    private static String crc32Tag = "crc32";

    // 创建目录
    protected static void verifyDirectory(String absoluteFile) {

        File file = new File(absoluteFile);
        // An existing directory is left untouched; anything else at the path, such as a plain
        // file, is deleted and the directory chain created.
        if(file.exists() && file.isDirectory()){
            CustomWebViewCache.Log("文件夹已存在", absoluteFile);
        }else{
            file.delete();
            file.mkdirs();
            CustomWebViewCache.Log("创建文件夹", absoluteFile);
        }
    }

    // 获取当前的时间戳（秒）
    protected static long getCurTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    // 递归删除文件（文件夹本身保留）
    protected static void deleteFile(File file) {

        CustomWebViewCache.Log("deleteFile", file.getAbsoluteFile());

        // Directories are walked but never deleted, so after a call the tree remains with only its
        // files gone; an unreadable or empty directory returns at once.
        if (!file.isFile()) {

            String[] list = file.list();
            if(list == null){
                return;
            }

            if(list.length == 0){
                return;
            }

            int length = list.length;
            for (int i = 0; i < length; i ++) {

                String s = list[i];
                deleteFile(new File(file.getAbsoluteFile() + "/" + s));
            }
            return;
        }
        file.delete();
    }

    // 加载本地的文件
    protected static WebResourceResponse loadLocalFile(String path, String url, WebView view, Activity activity) throws Exception {

        // 在这里需要做一下名字转化
        String fileName = urlToFileName(url);
        String absolutePath = path + fileName;

        File file = new File(absolutePath);

        // Both checks throw so the caller moves on; a directory at the file's path is removed
        // first so a later download can write there.
        if(!file.exists()){
            throw new RuntimeException("文件不存在 " + absolutePath);
        }

        if(!file.isFile()){
            file.delete();
            throw new RuntimeException("不是文件类型 " + absolutePath);
        }

        long now = System.currentTimeMillis();

        URL fileUrl = new URL("file://" + absolutePath);
        URLConnection connection = fileUrl.openConnection();
        InputStream inputStream = connection.getInputStream();

        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

        byte[] bytes = new byte[2048];
        int bufferLen;
        // The whole file is buffered in memory because the same bytes are checksummed, possibly
        // copied to newCache, and returned as the response stream.
        while ((bufferLen = inputStream.read(bytes, 0, bytes.length)) != -1) {
            byteOutputStream.write(bytes, 0, bufferLen);
        }
        inputStream.close();
        bytes = byteOutputStream.toByteArray();

        // 判断文件是否完整
        CRC32 crc32 = new CRC32();
        crc32.update(bytes);

        // Long.toHexString gives lowercase hex without leading zeros, so the crc32 parameter must
        // be written in that form to match; a checksum of 0x0A1B2C3D must appear as a1b2c3d.
        String imageCheckCode = Long.toHexString(crc32.getValue());
        String urlCheckCode = getUrlCrc32(url);

        // 校验下有没问题
        if(!imageCheckCode.equals(urlCheckCode)){

            cacheReport(activity, view, url, 0, "file_verification_fails");

            file.delete();
            throw new RuntimeException("文件校验不通过 " + absolutePath + " fileCrc32=" + imageCheckCode + "  urlCrc32=" + urlCheckCode);
        }


        CustomWebViewCache.Log("文件校验通过" + absolutePath + " fileCrc32=" + imageCheckCode + "  urlCrc32=" + urlCheckCode );

        // 如果是老缓存数据就需要被 移动到新缓存来
        if(path.equals(CustomWebViewCache.oldCache)){

            writeByteToFile(CustomWebViewCache.newCache + fileName, bytes);
            file.delete();
        }



        long time = System.currentTimeMillis() - now;

        // 读取超过 10 毫秒则上报
        if(time >= 10){

            cacheReport(activity, view, url, time - 10, "file_read_timeout");
        }

        // MIME type and encoding header come from the file URL connection rather than being stored
        // with the entry.
        return new WebResourceResponse(connection.getContentType(), connection.getHeaderField("encoding"), new ByteArrayInputStream(bytes));
    }


    public static void cacheReport(final Activity activity, final WebView webView, final String url, final long time, final String type){

        try {
            // The Android ID is read before posting; a null or blank value is sent as "0".
            final String android_id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);

            // The JavaScript call goes through WebView.loadUrl, which has to run on the UI thread,
            // while request interception runs on another thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("type", type);
                    jsonObject.addProperty("name", url);
                    jsonObject.addProperty("time", time);
                    jsonObject.addProperty("deviceId", (android_id != null && !android_id.trim().isEmpty() ? android_id : "0"));

                    // 转义后放入 JS 单引号字符串
                    String json = jsonObject.toString().replace("\\", "\\\\").replace("'", "\\'");
                    webView.loadUrl("javascript:gameCustomCacheStatic('" + json + "')");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载网络文件
    protected static WebResourceResponse loadNetworkFile(String path, String url) throws Exception {

        String fileName = urlToFileName(url);
        String absolutePath = path + fileName;

        // The CRC is checked only when this stored copy is later read through loadLocalFile.
        URL fileUrl = new URL(url);
        URLConnection connection = fileUrl.openConnection();
        InputStream inputStream = connection.getInputStream();
        ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();

        byte[] bytes = new byte[2048];
        int bufferLen;
        try {
            while ((bufferLen = inputStream.read(bytes, 0, bytes.length)) != -1) {
                byteOutputStream.write(bytes, 0, bufferLen);
            }
        } finally {
            inputStream.close();
        }


        // Stored under the URL-derived name before returning, so the next request for the same URL
        // is served from disk.
        writeByteToFile(absolutePath, byteOutputStream.toByteArray());

        return new WebResourceResponse(connection.getContentType(), connection.getHeaderField("encoding"), new ByteArrayInputStream(byteOutputStream.toByteArray()));
    }

    // 字节数组写入到文件
    private static void writeByteToFile(String path, byte[] bytes){

        File toFile = new File(path);

        FileOutputStream fileOutputStream;
        try {
            // If the file cannot be opened the bytes are dropped without notice and the caller
            // still returns its response.
            fileOutputStream = new FileOutputStream(toFile);
        } catch (FileNotFoundException e) {
            return;
        }

        try {
            fileOutputStream.write(bytes);
        } catch (IOException e) {
            // 写入失败也要关闭流
        }

        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 从url地址中获取到自定义的 crc32
    protected static String getUrlCrc32(String url) {

        if("".equals(url)){
            return "";
        }

        String[] parts = url.split("\\?");

        if(parts.length == 1){
            return "";
        }

        String[] params = parts[1].split("&");

        for (String param : params) {

            String[] keyValue = param.split("=");

            if(crc32Tag.equals(keyValue[0])){
                return keyValue[1];
            }
        }

        return "";
    }

    // 将url 地址弄成一个类似名字的东西
    private static String urlToFileName(String url) {

        if("".equals(url)){
            return "";
        }

        return url.replace("/", "").replace("?", "");
    }

    protected static String secondToDate(long second, String dateFormat){
        Calendar calendar = Calendar.getInstance();
        // Seconds are scaled to milliseconds; formatting uses the device's default time zone and
        // locale.
        calendar.setTimeInMillis(second * 1000);
        Date time = calendar.getTime();
        return new SimpleDateFormat(dateFormat).format(time);
    }
}
