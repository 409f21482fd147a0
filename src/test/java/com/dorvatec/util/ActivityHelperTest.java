/*
 * Exercises ActivityHelper's dialog builders, its permission check and its message helper under
 * Robolectric. Each dialog is read back through ShadowAlertDialog, and the main looper is drained
 * wherever a click or a message is delivered later rather than at once.
 */
package com.dorvatec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own activity,
     * already taken through create, start and resume.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /**
     * Returns the dialog shown most recently, so each check has to follow the show call it means
     * to inspect.
     */
    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void dialogsShowTheButtonsGivenOrOk() {
        List<String> clicked = new ArrayList<>();
        // One listener serves every button and records the `which` code it receives, so the list
        // shows which button fired.
        DialogInterface.OnClickListener listener = (dialog, which) -> clicked.add("button " + which);
        // "No" comes with a null listener, and the test expects the negative button to stay
        // hidden. A click on the neutral button is expected to reach the shared listener.
        ActivityHelper.showDialog(activity, 0, "Title", "Message", "Yes", listener, "Later", listener, "No", null);
        AlertDialog dialog = latestDialog();
        assertEquals("Message", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Robolectric posts the dialog's click handling to the main looper, so idle() has to run
        // it before the recorded clicks are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[button " + DialogInterface.BUTTON_NEUTRAL + "]", clicked.toString());

        // With no button arguments, the dialog is expected to get a single positive button
        // labelled with the platform's OK string and no neutral button.
        ActivityHelper.showSimpleDialog(activity, -1, "Title", "Simple");
        dialog = latestDialog();
        assertEquals(activity.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The OK click is expected to close the dialog once the looper has run the posted click.
        assertFalse(dialog.isShowing());

        EditText view = new EditText(activity);
        // Only a positive button is given and the other labels and listeners are null. The
        // EditText is expected to be the dialog's own custom view.
        ActivityHelper.showDialogWithView(activity, 0, "Title", view, "Send", listener, null, null, null, null);
        assertSame(view, shadowOf(latestDialog()).getView());
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void permissionCheckAndAsyncMessage() {
        // The bare name "INTERNET", without the android.permission prefix, is expected to pass.
        // CAMERA is expected to be reported as not granted.
        assertTrue(ActivityHelper.isPermissionAvailable(activity, "INTERNET"));
        assertFalse(ActivityHelper.isPermissionAvailable(activity, Manifest.permission.CAMERA));

        List<String> received = new ArrayList<>();
        // The handler is bound to the main looper and joins what, obj, arg1 and arg2 into one
        // string, so a single equality check covers all four fields.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message m) {
                received.add(m.what + " " + m.obj + " " + m.arg1 + " " + m.arg2);
            }
        };
        ActivityHelper.sendAsyncMessage(handler, 3, "extra", 4, 5);
        // Nothing has arrived before the looper runs, which shows the message is queued and not
        // handled inline.
        assertTrue(received.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // what 3, obj "extra", arg1 4 and arg2 5 come back joined as "3 extra 4 5".
        assertEquals("[3 extra 4 5]", received.toString());
    }
}
