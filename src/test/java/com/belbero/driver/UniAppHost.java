package com.belbero.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does the uni-app runtime's part under Robolectric and no more. It loads the hook and
 * the module that package.json names, then runs the JavaScript calls of the file given by
 * -Dcalls=FILE, one JSON array [method, arg, ...] a line, and prints what each answered.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {
    @Test
    public void run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        JSONObject android = JSON.parseObject(Files.readString(Path.of("package.json")))
                .getJSONObject("_dp_nativeplugin").getJSONObject("android");
        ((UniAppHookProxy) Class.forName(android.getString("hooksClass")).getDeclaredConstructor().newInstance())
                .onCreate(application);
        UniModule module = (UniModule) Class.forName(android.getJSONArray("plugins").getJSONObject(0).getString("class"))
                .getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(application);

        for (String line : Files.readAllLines(Path.of(System.getProperty("calls")))) {
            if (line.isBlank()) {
                continue;
            }
            System.out.println("call:   " + line);
            int toasts = ShadowToast.shownToastCount();
            try {
                call(module, JSON.parseArray(line));
                shadowOf(Looper.getMainLooper()).idle();
            } catch (Exception e) {
                System.out.println("threw:  " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast:  " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** Invokes the @UniJSMethod named first with the other values; one that is not a string is passed as its JSON text. */
    private static void call(UniModule module, JSONArray call) throws Exception {
        for (Method method : module.getClass().getMethods()) {
            if (method.isAnnotationPresent(UniJSMethod.class) && method.getName().equals(call.getString(0))
                    && method.getParameterCount() == call.size()) {
                Object[] args = new Object[call.size()];
                for (int i = 1; i < call.size(); i++) {
                    args[i - 1] = call.getObject(i, method.getParameterTypes()[i - 1]);
                }
                args[call.size() - 1] = (UniJSCallback) data -> System.out.println("answer: " + JSON.toJSONString(data));
                method.invoke(module, args);
                return;
            }
        }
        throw new NoSuchMethodException(call.getString(0));
    }
}
