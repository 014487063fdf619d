/*
 * Streams a response body into a file and posts progress, success or failure to the main thread.
 * OkHttpProxy.download enqueues it; onResponse writes the file on the network thread and queues
 * each progress update before success, so the UI sees them in order.
 */
package com.lanrato.riversdk.net.okhttp.plus.listener;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves the response body as dirPath/fileName, reporting the bytes received; every call back
 * runs on the main thread.
 */
public abstract class DownloadListener implements Callback {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String dirPath;
    private final String fileName;

    public DownloadListener(String dirPath, String fileName) {
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception e);

    public abstract void onUIProgress(Progress progress);

    @Override
    public void onFailure(Call call, IOException e) {
        postFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // FileOutputStream overwrites an existing file. If the directory does not exist, it throws
        // FileNotFoundException, which ends in onFailure.
        final File file = new File(dirPath, fileName);
        // try-with-resources closes the body on every path, including the early throw.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                throw new IOException("Unexpected code " + response.code());
            }
            // contentLength is -1 when the server sends no length.
            long total = body.contentLength();
            long current = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    current += read;
                    // With an unknown length, total follows current; for example, after one read
                    // of 8192 bytes the progress is 8192 of 8192.
                    final Progress progress = new Progress(current, total < 0 ? current : total);
                    // One post for each read; posts from one thread run on the main thread in the
                    // order they were made.
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            onUIProgress(progress);
                        }
                    });
                }
            }
            // Success is posted only after the inner try has closed both streams, so the file is
            // complete by then.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(file);
                }
            });
        } catch (IOException e) {
            // A failure in the middle can leave a partly written file at dirPath/fileName.
            postFailure(e);
        }
    }

    private void postFailure(final Exception e) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }
}
