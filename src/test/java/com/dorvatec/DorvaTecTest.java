/*
 * Robolectric tests that drive DorvaTec end to end against the server StandIn starts once for the
 * class, so the app's own start fetches its app info too. Each test first drops what the server
 * kept. It then saves incidents through the public calls, runs the service starts Robolectric
 * queued, and polls with StandIn.await until the files vanish or an answer arrives. Finally it
 * reads the posted fields back. The tests share static DorvaTec and Logger state, and some put it
 * back in finally blocks.
 */
package com.dorvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.dorvatec.util.ActivityHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class DorvaTecTest implements DorvaTecConst {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The app info answer: appVersionCode 2, above the app's build code 1, then 24 for
        // updateConfigFrequence, and color as the only custom property.
        StandIn.start("appVersionCode=2\nupdateConfigFrequence=24\ncolor=red\n");
    }

    @AfterClass
    public static void stopStandIn() {
        StandIn.stop();
    }

    @Before
    public void forgetEarlierPosts() throws Exception {
        // An empty prefix matches every kept post, so this drops whatever earlier tests left.
        StandIn.takeReceived("");
    }

    private static File[] savedIncidents() {
        return DorvaTec.getDorvaTecFolder(true).listFiles();
    }

    @Test
    public void installationIdIsCreatedOnceAndKept() {
        // A second call must return the stored id rather than a new one, and that id must be the
        // one saved under PREF_INSTALLATION_ID.
        String id = DorvaTec.getInstallationId();
        assertEquals(id, DorvaTec.getInstallationId());
        assertEquals(id, app.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(PREF_INSTALLATION_ID, null));
    }

    @Test
    public void registeredIncidentIsSentByTheServiceAndRemoved() throws Exception {
        // The test expects these default preferences in the incident, as JSON under the settings
        // custom key.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme", "dark").commit();
        Logger.info("before the incident");
        DorvaTec.registerIncident(new IllegalStateException("boom"), "my note", Collections.singletonMap("screen", "main"));
        // One file must exist right after the call, because the service that sends it only runs
        // when runStartedServices drives it.
        assertEquals(1, savedIncidents().length);

        StandIn.runStartedServices();
        // The service posts on its own thread, so the test polls until the folder is empty, which
        // happens only once the server's answer was accepted.
        StandIn.await(() -> savedIncidents().length == 0);
        Properties sent = StandIn.takeReceived("incident")[0];
        assertEquals("boom", sent.getProperty(__ABT_exceptionMessage));
        assertEquals(IllegalStateException.class.getName(), sent.getProperty(__ABT_exceptionType));
        assertTrue(sent.getProperty(__ABT_exceptionLine).contains("DorvaTecTest.registeredIncidentIsSentByTheServiceAndRemoved"));
        assertTrue(sent.getProperty(__ABT_exceptionStackTrace).startsWith("java.lang.IllegalStateException: boom"));
        assertEquals("my note", sent.getProperty(__ABT_userNote));
        assertEquals("main", sent.getProperty(ABT_CUSTOM_DATA + "screen"));
        assertTrue(sent.getProperty("LOGS").contains("before the incident"));
        assertEquals("{\"theme\":\"dark\"}", sent.getProperty(ABT_CUSTOM_DATA + "settings"));
        assertEquals("YOUR_DORVATEC_KEY", sent.getProperty(__ABT_appKey));
        assertEquals(DorvaTec.getInstallationId(), sent.getProperty(__ABT_installationId));
        assertEquals(android.os.Build.MODEL, sent.getProperty(__ABT_deviceModel));

        DorvaTec.registerIncident(new RuntimeException("second"), null);
        StandIn.runStartedServices();
        StandIn.await(() -> savedIncidents().length == 0);
        Properties second = StandIn.takeReceived("incident")[0];
        // Custom data of the first incident must not carry over into the second.
        assertEquals(null, second.getProperty(ABT_CUSTOM_DATA + "screen"));
        assertEquals("YOUR_DORVATEC_KEY", second.getProperty(__ABT_appKey));
    }

    @Test
    public void incidentRefusedByTheServerStaysSaved() throws Exception {
        // With the key blanked, the server is expected to answer ERROR:missing appKey. The service
        // logs that as a refusal and keeps the file.
        DorvaTec.mAppKey = "";
        DorvaTec.registerIncident(new RuntimeException(), null);
        StandIn.runStartedServices();
        StandIn.await(() -> Logger.getLatestMessages().contains("refused: ERROR:missing " + __ABT_appKey));
        assertEquals(1, savedIncidents().length);
        // An exception without a message is expected to be saved as NULL (NullPointerException).
        assertEquals("NULL (NullPointerException)", StandIn.load(savedIncidents()[0]).getProperty(__ABT_exceptionMessage));
    }

    @Test
    public void uncaughtExceptionIsSavedHandedOnAndSentOnTheNextServiceStart() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // A recording handler plays the handler installed before DorvaTec's, to check that the
        // crash is handed on exactly once.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        Throwable crash = new ArithmeticException("crash");
        try {
            DorvaTecUncaughtExceptionHandler.registerExceptionHandler(app);
            // The test calls the handler directly instead of crashing a thread; the worker thread
            // is never started.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), crash);
        } finally {
            // Restoring the original also removes the handler registered just above, so later
            // tests don't see it.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals(Collections.singletonList(crash), handedOn);
        assertEquals(1, savedIncidents().length);

        StandIn.runStartedServices();
        StandIn.await(() -> savedIncidents().length == 0);
        assertEquals("crash", StandIn.takeReceived("incident")[0].getProperty(__ABT_exceptionMessage));
    }

    private Message sendFeedback(String message) throws Exception {
        List<Message> answers = new ArrayList<>();
        // The handler runs on the main looper, which await idles to deliver the answer. obtain
        // copies the message because the looper recycles the original after handleMessage.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(Message.obtain(msg));
            }
        };
        DorvaTec.sendUserFeedback(app, "me@example.com", message, 7, handler);
        StandIn.await(() -> !answers.isEmpty());
        assertEquals(7, answers.get(0).what);
        return answers.get(0);
    }

    @Test
    public void feedbackIsPostedTruncatedAndAnsweredOk() throws Exception {
        // The message has 1030 characters, and only the first 1024 are expected in feedbackMsg.
        String message = String.join("", Collections.nCopies(1030, "x"));
        assertEquals(DorvaTec.FEEDBACK_RESULT_OK, sendFeedback(message).arg1);

        Properties sent = StandIn.takeReceived("feedback")[0];
        assertEquals(message.substring(0, 1024), sent.getProperty("feedbackMsg"));
        assertEquals("me@example.com", sent.getProperty("email"));
        assertEquals("1.0 - Code: 1", sent.getProperty("appVersion"));
        // The stored code is still 2, the appVersionCode from the app info fetched at start.
        assertEquals("2", app.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(PREF_appVersionCode, null));
    }

    @Test
    public void feedbackAnswersErrorWhenRefusedOfflineOrNotInitialized() throws Exception {
        // An empty message is expected to end in an error answer.
        assertEquals(DorvaTec.FEEDBACK_RESULT_ERROR, sendFeedback("").arg1);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, NetworkHelper.isNetworkConnected returns false, and the answer's
        // obj must say so.
        shadowOf(cm).setActiveNetworkInfo(null);
        Message offline = sendFeedback("hello");
        assertEquals(DorvaTec.FEEDBACK_RESULT_ERROR, offline.arg1);
        assertEquals("No network connection", offline.obj);

        DorvaTec.mIsInitialized = false;
        assertEquals("DorvaTec not initialized", sendFeedback("hello").obj);
        // None of the three attempts may leave a feedback post on the server.
        assertEquals(0, StandIn.takeReceived("feedback").length);
    }

    @Test
    public void appInfoOfTheServerIsSavedAtStartAndRead() throws Exception {
        // The test polls because the app info is fetched on a background thread at start. 2 is the
        // appVersionCode the server was given.
        StandIn.await(() -> DorvaTec.getServerAppVersionCode() == 2);
        assertEquals("24", app.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getString(PREF_updateConfigFrequence, null));
        // Version 2 is above the app's build code 1, so a newer version is reported.
        assertTrue(DorvaTec.checkNewVersion());
        assertTrue(ActivityHelper.checkNewVersion(app));
        assertEquals(Collections.singletonMap("color", "red"), DorvaTec.getAppCustomProperties());

        // The same version as the app's is not newer
        DorvaTecHelper.saveApplicationStateInfo(app, "appVersionCode=1\n");
        // After saving only appVersionCode=1, the server's code equals the app's, so nothing is
        // newer. The custom preferences are cleared before that save, so color is gone too.
        assertFalse(DorvaTec.checkNewVersion());
        assertFalse(ActivityHelper.checkNewVersion(app));
        assertEquals(Collections.emptyMap(), DorvaTec.getAppCustomProperties());
    }

    @Test
    public void refusedAgreementIsStoredAndStopsSendingIncidents() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SharedPreferences pref = app.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        DorvaTec.showDorvaTecAgreementDialog(activity, false);
        // Accepting stores "true", and idle runs the click handling queued on the main looper.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", pref.getString(PREF_acceptedAgreement, null));

        // Asked once, unless asked always
        DorvaTec.showDorvaTecAgreementDialog(activity, false);
        // Once the user has answered, a call without always-show must not open a new dialog, so
        // the latest dialog is still the one already dismissed.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        DorvaTec.showDorvaTecAgreementDialog(activity, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No thanks", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false", pref.getString(PREF_acceptedAgreement, null));

        // After the refusal the service stops at once, so the file stays and no incident post
        // arrives.
        DorvaTec.registerIncident(new RuntimeException("kept"), null);
        StandIn.runStartedServices();
        assertEquals(1, savedIncidents().length);
        assertEquals(0, StandIn.takeReceived("incident").length);
    }

    @Test
    public void developModeIsSetBeforeInitOnlyAndShownInIncidents() throws Exception {
        // The app's start has already initialised DorvaTec, so setting develop mode now must
        // throw.
        try {
            DorvaTec.setDevelopMode(true);
            fail("setDevelopMode after init");
        } catch (IllegalStateException expected) {
        }
        // Clearing the context lets setDevelopMode pass, as it does before a first init.
        DorvaTec.mContext = null;
        DorvaTec.setDevelopMode(true);
        try {
            DorvaTec.init(app, "key");
            DorvaTec.registerIncident(new RuntimeException(), null);
        } finally {
            // The flag is put back so that later incidents report devMode false.
            DorvaTec.mDevelopMode = false;
        }
        assertEquals("true", StandIn.load(savedIncidents()[0]).getProperty(__ABT_devMode));
    }

    @Test
    public void loggerSkipsMessagesBelowItsLevel() {
        Logger.setLevel(Logger.LoggerLevel.WARN);
        try {
            // INFO is below WARN, so this message is dropped before it reaches Log or the buffer.
            Logger.info("hidden %d", 1);
            Logger.error("shown %d", 2);
        } finally {
            Logger.setLevel(Logger.LoggerLevel.DEBUG);
        }
        assertFalse(Logger.getLatestMessages().contains("hidden 1"));
        // The buffer line holds the level name just before the message.
        assertTrue(Logger.getLatestMessages().contains("ERROR shown 2"));
    }
}
