// Stand-in for the Facebook SDK's com.facebook.share.widget.GameRequestDialog (request code
// 64210). The Facebook screen answers with the extras "request" (id) and "to" (recipients).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog extends FacebookDialogBase<GameRequestContent, GameRequestDialog.Result> {
    public static final int REQUEST_CODE = 64210;

    public static final class Result {
        private final String requestId;
        private final List<String> to;

        Result(String requestId, List<String> to) {
            this.requestId = requestId;
            this.to = to;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return to;
        }
    }

    public GameRequestDialog(Activity activity) {
        super(activity, REQUEST_CODE);
    }

    @Override
    protected String validate(GameRequestContent content) {
        if (content.getMessage() == null) {
            return "Must specify a message for the game request";
        }
        // Only a send without an object id is refused here, whereas the SDK refuses any mismatch,
        // such as askfor without one or an object id with no action type.
        if (content.getActionType() == GameRequestContent.ActionType.SEND && content.getObjectId() == null) {
            return "Object id should be provided if and only if action type is send or askfor";
        }
        return null;
    }

    @Override
    protected void putContent(Intent intent, GameRequestContent content) {
        intent.putExtra("message", content.getMessage());
        intent.putExtra("title", content.getTitle());
        if (content.getActionType() != null) {
            intent.putExtra("action_type", content.getActionType().name());
            intent.putExtra("object_id", content.getObjectId());
        }
        if (content.getRecipients() != null) {
            intent.putStringArrayListExtra("to", new ArrayList<String>(content.getRecipients()));
        }
    }

    @Override
    protected Result createResult(Intent data) {
        List<String> to = data.getStringArrayListExtra("to");
        return new Result(data.getStringExtra("request"), to == null ? new ArrayList<String>() : to);
    }
}
