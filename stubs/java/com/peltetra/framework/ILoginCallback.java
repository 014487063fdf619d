// Stand-in of the RSDK host framework: a plug-in's init/login result.
package com.peltetra.framework;

public interface ILoginCallback {
    void onSuccessed(int state, String msg);

    void onFailed(int state, String msg);
}
