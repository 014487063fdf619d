// Stand-in for the Facebook SDK's com.facebook.internal.FacebookDialogBase: show() starts the
// Facebook screen for the content (action com.facebook.FacebookActivity) for a result; the screen
// answers with its result extras, or "error_message" on an error. Content the dialog cannot show
// goes to the callback's onError.
package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    public static final String ACTION_DIALOG = "com.facebook.FacebookActivity";
    private final Activity activity;
    private final int requestCode;
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** Null when the content can be shown, else why not. */
    protected abstract String validate(CONTENT content);

    /** The extras of the Facebook screen for the content. */
    protected abstract void putContent(Intent intent, CONTENT content);

    protected abstract RESULT createResult(Intent data);

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(requestCode, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (data != null && data.getStringExtra("error_message") != null) {
                    callback.onError(new FacebookException(data.getStringExtra("error_message")));
                } else if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(createResult(data));
                }
                return true;
            }
        });
    }

    public void show(CONTENT content) {
        String error = content == null ? "Must provide non-null content to share" : validate(content);
        if (error != null) {
            if (callback != null) {
                callback.onError(new FacebookException(error));
            }
            return;
        }
        Intent intent = new Intent(ACTION_DIALOG);
        intent.putExtra("dialog", getClass().getSimpleName());
        putContent(intent, content);
        activity.startActivityForResult(intent, requestCode);
    }
}
