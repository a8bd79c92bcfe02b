/*
 * Stand-in for the uni-app runtime (a host program, not served): the page instance that a module
 * is attached to. It only hands on the Context that the host gave it.
 */
package io.dcloud.feature.uniapp.common;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
