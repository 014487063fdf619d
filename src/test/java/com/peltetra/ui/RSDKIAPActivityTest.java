/*
 * Tests the payment chooser shown when more than one pay plug-in is configured. The platform is
 * initialised with a config listing two pay plug-ins, both of the recording `OtherPay` class.
 * `payForProduct` sets `isPayUIShowing` and starts the chooser. The test builds `RSDKIAPActivity`
 * from that intent and checks the row labels. It picks the second row and confirms, then checks
 * that only plug-in "2" received the order. Finally it checks that the chooser finishes and that
 * the flag clears once the activity is destroyed.
 */
package com.peltetra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.peltetra.framework.InterfaceIAP;
import com.peltetra.framework.controller.RSDKStatus;
import com.peltetra.framework.controller.impl.RSDKPlatform;
import com.peltetra.framework.java.RSDKIAP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Hashtable;

@RunWith(RobolectricTestRunner.class)
public class RSDKIAPActivityTest {
    /** A second pay plug-in, as the framework creates it, that keeps what it is asked to pay. */
    public static class OtherPay implements InterfaceIAP {
        /**
         * Stays null until `payForProduct` runs, which lets the test tell the picked plug-in from
         * the other one.
         */
        Hashtable<String, String> paid;

        public OtherPay(Context context) {
        }

        public String getOrderId() { return null; }
        public String getPluginId() { return null; }
        public String getPluginVersion() { return null; }
        public String getSDKVersion() { return null; }
        public void payForProduct(Hashtable<String, String> info) { paid = info; }
        public void setDebugMode(boolean debug) { }
    }

    /**
     * The config uses unquoted keys and single quotes. Both entries are type '1' with `OtherPay`
     * as the class. The first entry's showName 'rsdk_pay_river37japan' is displayed as "Google
     * Play" in the chooser.
     */
    private static final String CONFIG = "{plugins:["
            + "{type:'1',pluginId:'1',showName:'rsdk_pay_river37japan',className:'" + OtherPay.class.getName() + "'},"
            + "{type:'1',pluginId:'2',showName:'Other Pay',className:'" + OtherPay.class.getName() + "'}]}";

    @Test
    public void chooserListsBothPlugInsAndPaysWithThePickedOne() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        RSDKPlatform.getInstance().init(game, CONFIG);
        RSDKIAP.getInstance().payForProduct(Collections.singletonMap("Product_Id", "p1"));
        assertTrue(RSDKStatus.isPayUIShowing);
        // `getNextStartedActivity` takes the chooser intent off the queue so it can be used to
        // build the activity.
        Intent intent = shadowOf(game).getNextStartedActivity();
        ActivityController<RSDKIAPActivity> chooser = Robolectric.buildActivity(RSDKIAPActivity.class, intent).setup();
        ListView list = chooser.get().findViewById(com.jp.beauty.R.id.paymentLv);
        // The ListView has no layout pass under Robolectric; `populateItems` creates the rows so
        // `getChildAt` can return them.
        shadowOf(list).populateItems();
        assertEquals("Google Play", ((TextView) list.getChildAt(0).findViewById(com.jp.beauty.R.id.showName)).getText());
        assertEquals("Other Pay", ((TextView) list.getChildAt(1).findViewById(com.jp.beauty.R.id.showName)).getText());

        shadowOf(list).performItemClick(1);
        // The selected row's dot turns green while the other stays gray, checked through the
        // resource each background was created from.
        assertEquals(com.jp.beauty.R.drawable.rsdk_pay_dot_gray, dot(list, 0));
        assertEquals(com.jp.beauty.R.drawable.rsdk_pay_dot_green, dot(list, 1));
        chooser.get().findViewById(com.jp.beauty.R.id.paymentBtn).performClick();
        // Plug-in "1" was never called, so the order went only to the row that was picked.
        assertNull(((OtherPay) RSDKPlatform.getInstance().getPlugin("1")).paid);
        assertEquals("p1", ((OtherPay) RSDKPlatform.getInstance().getPlugin("2")).paid.get("Product_Id"));
        assertTrue(chooser.get().isFinishing());
        // Finishing alone does not clear the flag; it is false only after the chooser has been
        // destroyed.
        chooser.pause().stop().destroy();
        assertFalse(RSDKStatus.isPayUIShowing);
    }

    /**
     * Returns the drawable resource id the row's dot background was built from.
     */
    private static int dot(ListView list, int row) {
        return shadowOf(list.getChildAt(row).findViewById(com.jp.beauty.R.id.paymentDot).getBackground())
                .getCreatedFromResId();
    }
}
