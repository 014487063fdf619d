// Example game (the host's part of a game on the RSDK framework, stand-in): starts the framework, which
// creates the pay and share plug-ins, forwards its lifecycle to the plug-ins, offers pay, the pay chooser
// and share, and prints every result its listeners receive.
package com.peltetra.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peltetra.framework.IActivityCallback;
import com.peltetra.framework.InterfaceShare;
import com.peltetra.framework.Wrapper;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.framework.java.RSDKIAP;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ExampleGameActivity extends Activity {
    /** Every result received, as "user|pay|share code msg". */
    public final List<String> results = new ArrayList<>();

    private RSDKPlatform.ResultListener listener(final String kind) {
        return new RSDKPlatform.ResultListener() {
            @Override
            public void onResult(int code, String msg) {
                results.add(kind + " " + code + " " + msg);
                System.out.println("[game] " + kind + " result " + code + ": " + msg);
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RSDKPlatform platform = RSDKPlatform.getInstance();
        platform.setListener(RSDKPlatform.USER, listener("user"));
        platform.setListener(RSDKPlatform.PAY, listener("pay"));
        platform.setListener(RSDKPlatform.SHARE, listener("share"));
        platform.init(this);
        for (IActivityCallback c : platform.getActivityCallbacks()) c.onCreate(savedInstanceState);
    }

    /** order: Product_Id, Product_Name, Product_Price, Product_Count, Role_Id, Role_Name, Role_Level, Server_Id … */
    public void pay(Map<String, String> order) {
        RSDKIAP.getInstance().payForProduct(order);
    }

    public void choosePay(Map<String, String> order) {
        RSDKIAP.getInstance().showPayUI(order);
    }

    /** params: "data" = {"link", "caption", "picture", "description"} as JSON text. */
    public void share(Hashtable<String, String> params) {
        Map<String, String> conf = Wrapper.getPluginConf(RSDKPlatform.SHARE).get(0);
        ((InterfaceShare) RSDKPlatform.getInstance().getPlugin(conf.get("pluginId"))).share(params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (IActivityCallback c : RSDKPlatform.getInstance().getActivityCallbacks()) c.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        for (IActivityCallback c : RSDKPlatform.getInstance().getActivityCallbacks()) c.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IActivityCallback c : RSDKPlatform.getInstance().getActivityCallbacks()) c.onResume();
    }

    @Override
    protected void onPause() {
        for (IActivityCallback c : RSDKPlatform.getInstance().getActivityCallbacks()) c.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        for (IActivityCallback c : RSDKPlatform.getInstance().getActivityCallbacks()) c.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (IActivityCallback c : RSDKPlatform.getInstance().getActivityCallbacks()) c.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (IActivityCallback c : RSDKPlatform.getInstance().getActivityCallbacks()) c.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (IActivityCallback c : RSDKPlatform.getInstance().getActivityCallbacks()) {
            c.onActivityResult(requestCode, resultCode, data);
        }
    }
}
