// Stand-in of the RSDK host framework: the access-token server's reply, sent to the game as the login message.
package com.peltetra.framework;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginCallbackDataInfo {
    public String pid;
    public String pid_prefix;
    public String user_type;

    @Override
    public String toString() {
        try {
            return new JSONObject().put("pid", pid).put("pid_prefix", pid_prefix)
                    .put("user_type", user_type).toString();
        } catch (JSONException e) {
            return "pid=" + pid;
        }
    }
}
