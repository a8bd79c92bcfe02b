/*
 * Stand-in for the uni-app runtime (a host program, not served): the hook that the runtime calls
 * when the app starts. Only the members this plug-in uses.
 */
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application application);
}
