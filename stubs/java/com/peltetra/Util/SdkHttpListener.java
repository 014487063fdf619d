// Stand-in of the RSDK host framework: result of a request to the framework's server.
package com.peltetra.Util;

public interface SdkHttpListener {
    void onResponse(String response);

    void onError();
}
