/*
 * Stand-in for the freight location SDK (an aar, not served): the answer to one SDK call.
 */
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public interface OnResultListener {
    void onSuccess(List<ShippingNoteInfo> list);

    void onFailure(String code, String message);
}
