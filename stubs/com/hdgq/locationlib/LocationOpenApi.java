/*
 * Small working replacement for the freight location SDK (an aar that reports to the platform's
 * server; neither can be had here). It keeps in memory whether init ran, whether auth passed and
 * which shipping notes are started or paused, and answers every call once through its listener,
 * posted to the main thread, so the answer comes after the call returns.
 */
package com.hdgq.locationlib;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class LocationOpenApi {
    private static boolean initialised;
    private static boolean authorised;
    /** Shipping notes by shippingNoteNumber and serialNumber. */
    private static final Map<String, ShippingNoteInfo> started = new LinkedHashMap<>();
    private static final Map<String, ShippingNoteInfo> paused = new LinkedHashMap<>();

    private LocationOpenApi() {
    }

    public static void init(Application application) {
        initialised = true;
    }

    public static void auth(Context context, String key, String secret, String shipperId, String driverId,
                            OnResultListener listener) {
        String[] refusal = !initialised ? new String[]{"1001", "init has not run"}
                : StringUtils.isAnyBlank(key, secret, shipperId, driverId)
                ? new String[]{"1002", "key, secret, shipperId and driverId are required"} : null;
        if (refusal == null) {
            authorised = true;
        }
        List<ShippingNoteInfo> notes = new ArrayList<>(started.values());
        notes.addAll(paused.values());
        answer(listener, refusal, notes);
    }

    public static void start(Context context, String key, String secret, String driverName,
                             ShippingNoteInfo[] notes, OnResultListener listener) {
        String[] refusal = refusal(notes);
        if (refusal == null) {
            for (ShippingNoteInfo note : notes) {
                paused.remove(key(note));
                started.put(key(note), note);
            }
        }
        answer(listener, refusal, list(notes));
    }

    public static void send(Context context, String key, String secret, String driverName,
                            ShippingNoteInfo[] notes, OnSendResultListener listener) {
        String[] refusal = refusal(notes, started);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (refusal == null) {
                listener.onSuccess(list(notes));
            } else {
                listener.onFailure(refusal[0], refusal[1], list(notes));
            }
        });
    }

    public static void pause(Context context, String key, String secret, String driverName,
                             ShippingNoteInfo[] notes, OnResultListener listener) {
        move(notes, started, paused, listener);
    }

    public static void restart(Context context, String key, String secret, String driverName,
                               ShippingNoteInfo[] notes, OnResultListener listener) {
        move(notes, paused, started, listener);
    }

    public static void stop(Context context, String key, String secret, String driverName,
                            ShippingNoteInfo[] notes, OnResultListener listener) {
        String[] refusal = refusal(notes, started, paused);
        if (refusal == null) {
            for (ShippingNoteInfo note : notes) {
                started.remove(key(note));
                paused.remove(key(note));
            }
        }
        answer(listener, refusal, list(notes));
    }

    /** Moves the notes, each of which must be in from, to the other state. */
    private static void move(ShippingNoteInfo[] notes, Map<String, ShippingNoteInfo> from,
                             Map<String, ShippingNoteInfo> to, OnResultListener listener) {
        String[] refusal = refusal(notes, from);
        if (refusal == null) {
            for (ShippingNoteInfo note : notes) {
                to.put(key(note), from.remove(key(note)));
            }
        }
        answer(listener, refusal, list(notes));
    }

    /** Code and message when the call can't be done now, else null; each note must be in one of states. */
    @SafeVarargs
    private static String[] refusal(ShippingNoteInfo[] notes, Map<String, ShippingNoteInfo>... states) {
        if (!authorised) {
            return new String[]{"1003", "auth has not passed"};
        }
        if (notes == null) {
            return new String[]{"1004", "no shipping notes"};
        }
        for (ShippingNoteInfo note : notes) {
            if (states.length > 0 && Arrays.stream(states).noneMatch(state -> state.containsKey(key(note)))) {
                return new String[]{"1005", "shipping note " + key(note) + " is not "
                        + (states.length > 1 ? "started or paused" : states[0] == started ? "started" : "paused")};
            }
        }
        return null;
    }

    private static String key(ShippingNoteInfo note) {
        return note.shippingNoteNumber + "/" + note.serialNumber;
    }

    private static List<ShippingNoteInfo> list(ShippingNoteInfo[] notes) {
        return notes == null ? null : Arrays.asList(notes);
    }

    private static void answer(OnResultListener listener, String[] refusal, List<ShippingNoteInfo> notes) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (refusal == null) {
                listener.onSuccess(notes);
            } else {
                listener.onFailure(refusal[0], refusal[1]);
            }
        });
    }
}
