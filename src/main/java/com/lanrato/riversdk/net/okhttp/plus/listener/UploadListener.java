package com.lanrato.riversdk.net.okhttp.plus.listener;

import com.lanrato.riversdk.net.okhttp.plus.callback.OkCallback;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;
import com.lanrato.riversdk.net.okhttp.plus.parser.OkBaseParser;

/**
 * Upload callback: the result as OkCallback plus the bytes sent, all on the main thread.
 */
public abstract class UploadListener<T> extends OkCallback<T> {

    public UploadListener(OkBaseParser<T> parser) {
        super(parser);
    }

    public abstract void onUIProgress(Progress progress);

    public void postProgress(final Progress progress) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onUIProgress(progress);
            }
        });
    }
}
