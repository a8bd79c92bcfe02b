/*
 * Drives DriverModule under Robolectric the way the host would. setUp runs the hook's onCreate,
 * builds a fresh module and attaches one UniSDKInstance to both of its fields. Each test then
 * calls a module method with the shared callback cb, which only collects answers. LocationOpenApi
 * posts its answers to the main looper, so answer() idles that looper before checking that exactly
 * one answer came, and toasts are read from ShadowToast. Calls that need a started or paused note
 * go through authorise and startNote first, because LocationOpenApi refuses them otherwise.
 */
package com.belbero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Runs DriverModule as the uni-app host joins it: the hook first, then one instance on both fields. */
@RunWith(RobolectricTestRunner.class)
public class DriverModuleTest {
    /**
     * Keys are in alphabetical order and every field is set, because the start test compares the
     * answer's content with this exact text rather than parsing it.
     */
    private static final String FULL_NOTE = "[{\"endCountrySubdivisionCode\":\"310000\",\"endLatitude\":31.23,"
            + "\"endLocationText\":\"Shanghai\",\"endLongitude\":121.47,\"serialNumber\":\"0001\","
            + "\"shippingNoteNumber\":\"FULL\",\"startCountrySubdivisionCode\":\"110000\",\"startLatitude\":39.9,"
            + "\"startLocationText\":\"Beijing\",\"startLongitude\":116.4}]";

    /**
     * Holds every value passed to cb, in arrival order; answer() removes each one it checks, so a
     * missing or extra answer fails the next check.
     */
    private final List<JSONObject> answers = new ArrayList<>();
    /**
     * The cast means an answer of any type other than JSONObject fails with ClassCastException.
     */
    private final UniJSCallback cb = data -> answers.add((JSONObject) data);
    private Application application;
    private DriverModule module;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // The hook runs before the module is created, in the same order the host uses.
        new RichAlert_AppProxy().onCreate(application);
        module = new DriverModule();
        // Both fields get the same instance, which wraps the test application, so either field
        // gives the module the same Context.
        module.mUniSDKInstance = module.mWXSDKInstance = new UniSDKInstance(application);
    }

    private JSONObject answer() {
        // Runs the tasks posted to the main looper; LocationOpenApi answers through such tasks, so
        // without this no callback would have fired yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answers.size());
        return answers.remove(0);
    }

    private static String note(String number) {
        // Builds a note with only a number and serial 0001; LocationOpenApi keys notes as
        // number/serial, for example SEND/0001.
        return "[{\"shippingNoteNumber\":\"" + number + "\",\"serialNumber\":\"0001\"}]";
    }

    private void authorise() {
        module.auth("key", "secret", "shipper", "driver", cb);
        assertTrue(answer().getBooleanValue("suc"));
    }

    private void startNote(String number) {
        authorise();
        module.start("key", "secret", "driver", note(number), cb);
        // The start answer is dropped unchecked, because the following call only needs the note to
        // be in the started state.
        answer();
    }

    /** Asserts a successful answer whose content holds just the note numbered number. */
    private static void assertHolds(String number, JSONObject answer) {
        assertTrue(answer.getBooleanValue("suc"));
        // content must be JSON text holding an array, and only the shippingNoteNumber of its first
        // note is compared.
        assertEquals(number, JSON.parseArray(answer.getString("content")).getJSONObject(0).getString("shippingNoteNumber"));
    }

    @Test
    public void sayHaiShowsTheNameAndAnswersA1() {
        module.sayHai("Driver Li", cb);
        assertEquals("Driver Li", ShadowToast.getTextOfLatestToast());
        // The answer is compared as serialized JSON, so the value must be the string "1", not the
        // number 1.
        assertEquals("{\"a\":\"1\"}", answer().toJSONString());
    }

    @Test
    public void authAnswersAfterTheLooperRunsWithTheNotesAsAJsonString() {
        module.auth("key", "secret", "shipper", "driver", cb);
        // No answer can exist before the looper runs, which shows that the answer is posted rather
        // than given during the call.
        assertTrue(answers.isEmpty());
        JSONObject answer = answer();
        assertTrue(answer.getBooleanValue("suc"));
        assertNotNull(JSON.parseArray(answer.getString("content")));
        assertEquals("auth.success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authWithABlankKeyFails() {
        // A key of a single space counts as blank under StringUtils.isAnyBlank in
        // LocationOpenApi.auth, which refuses with code 1002.
        module.auth(" ", "secret", "shipper", "driver", cb);
        JSONObject answer = answer();
        assertFalse(answer.getBooleanValue("suc"));
        assertNotNull(answer.getString("code"));
        assertNotNull(answer.getString("message"));
        assertEquals("auth.onFailure", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void authWidensThePermissionsOnlyWhenTheAppTargetsAbove28() {
        authorise();
        // The default target gives five permissions. After targetSdkVersion is raised to 34 and
        // auth runs again, a sixth, background location, must appear, so the assertions require
        // the list to be rebuilt on every auth call.
        assertEquals(5, module.needPermissions.length);
        application.getApplicationInfo().targetSdkVersion = 34;
        authorise();
        assertEquals(6, module.needPermissions.length);
        assertEquals("android.permission.ACCESS_BACKGROUND_LOCATION", module.needPermissions[5]);
    }

    @Test
    public void startPassesEveryFieldOfTheNoteAndAnswersWithIt() {
        authorise();
        module.start("key", "secret", "driver", FULL_NOTE, cb);
        JSONObject answer = answer();
        assertTrue(answer.getBooleanValue("suc"));
        assertEquals(FULL_NOTE, answer.getString("content"));
        assertEquals("start.success", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankShippingNotesPassNullAndTheAnswerIsAFailure() {
        authorise();
        // An empty string must reach LocationOpenApi as null, because LocationOpenApi answers code
        // 1004 only when the notes array is null.
        module.start("key", "secret", "driver", "", cb);
        JSONObject answer = answer();
        assertFalse(answer.getBooleanValue("suc"));
        assertEquals("1004", answer.getString("code"));
    }

    @Test
    public void sendAnswersWithAStartedNote() {
        startNote("SEND");
        module.send("key", "secret", "driver", note("SEND"), cb);
        assertHolds("SEND", answer());
    }

    @Test
    public void pauseAnswersWithAStartedNote() {
        startNote("PAUSE");
        module.pause("key", "secret", "driver", note("PAUSE"), cb);
        assertHolds("PAUSE", answer());
    }

    @Test
    public void restartAnswersWithAPausedNote() {
        startNote("RESTART");
        // The note must be paused first, because restart only moves notes from paused to started
        // and answers 1005 for any other note.
        module.pause("key", "secret", "driver", note("RESTART"), cb);
        answer();
        module.restart("key", "secret", "driver", note("RESTART"), cb);
        assertHolds("RESTART", answer());
    }

    @Test
    public void stopAnswersWithAStartedNote() {
        startNote("STOP");
        module.stop("key", "secret", "driver", note("STOP"), cb);
        assertHolds("STOP", answer());
    }

    @Test
    public void sendPauseRestartAndStopAnswerFailuresWithCodeAndMessage() {
        authorise();
        // NEVER is never started, so all four calls fail on its state: send and pause need a
        // started note, stop needs a started or paused one, and restart needs a paused one.
        module.send("key", "secret", "driver", note("NEVER"), cb);
        assertFailure(answer());
        module.pause("key", "secret", "driver", note("NEVER"), cb);
        assertFailure(answer());
        module.restart("key", "secret", "driver", note("NEVER"), cb);
        assertFailure(answer());
        module.stop("key", "secret", "driver", note("NEVER"), cb);
        assertFailure(answer());
    }

    private static void assertFailure(JSONObject answer) {
        assertFalse(answer.getBooleanValue("suc"));
        assertEquals("1005", answer.getString("code"));
        // The message must name the note by its key, number/serial, which for this note is
        // NEVER/0001.
        assertTrue(answer.getString("message").contains("NEVER/0001"));
    }
}
