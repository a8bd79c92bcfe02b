/*
 * Stand-in for the uni-app runtime (a host program, not served): the base class of a module. The
 * host attaches the page instance to both fields.
 */
package io.dcloud.feature.uniapp.common;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
    public UniSDKInstance mWXSDKInstance;
}
