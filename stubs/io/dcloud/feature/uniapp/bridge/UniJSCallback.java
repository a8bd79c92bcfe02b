/*
 * Stand-in for the uni-app runtime (a host program, not served): the JavaScript callback that a
 * module method answers through.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
