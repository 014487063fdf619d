// Stand-in for the support library's MultiDex (android.support.multidex), not the real library.
package android.support.multidex;

import android.content.Context;

/**
 * All classes live in one dex file on this build, so there is nothing to install.
 */
public class MultiDex {

    public static void install(Context context) {
    }
}
