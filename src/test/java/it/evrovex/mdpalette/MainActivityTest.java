/*
 * Drives MainActivity under Robolectric. It covers the preview texts and template colours, the
 * primary and accent pickers, the light-theme checkbox, recreation, the rating prompt kept in the
 * "rateApplication" preferences, and the menu entry for ViewPaletteActivity. It also checks that
 * the app's start initialises DorvaTec and that an incident file carries the default shared
 * preferences. Views are found by id or by their exact text, and pick() works the open
 * ColorPickerDialog's swatches; ViewPaletteActivityTest reuses it.
 */
package it.evrovex.mdpalette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatec.DorvaTec;
import com.dorvatec.DorvaTecService;
import com.dorvatec.Logger;
import com.dorvatec.StandIn;
import com.melnykov.fab.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerDialog;
import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerSwatch;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * DAY is a long, so multiples such as 16 * DAY are computed in long arithmetic before they are
     * subtracted from the current time.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * This is the Application Robolectric built for the test. Its start code has already run
     * before any test method, which is what the first test relies on.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    /**
     * The cast is unchecked, so id must name a TextView, or the call throws ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches substrings and ignores case, so "Primary" would also find
     * "PrimaryDark :#303F9F". The exact equals check below keeps only the view that shows just
     * that text.
     */
    static View viewWithText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Every view found is cast to TextView. If none shows exactly the text, the AssertionError
        // follows.
        for (View view : found)
            if (((TextView) view).getText().toString().equals(text)) return view;
        throw new AssertionError("No view shows " + text);
    }

    /**
     * Walks the view tree depth first and collects every swatch, however deeply it sits in rows.
     */
    private static void collectSwatches(View view, ArrayList<ColorPickerSwatch> swatches) {
        if (view instanceof ColorPickerSwatch) swatches.add((ColorPickerSwatch) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectSwatches(((ViewGroup) view).getChildAt(i), swatches);
    }

    /**
     * Taps the swatch of that colour in the open picker, after checking the picker marks the selected colour
     */
    static void pick(Activity activity, String tag, int selected, int color) {
        // Idles first, so the transaction that showed the picker has been committed and its dialog
        // built before the fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ColorPickerDialog picker = (ColorPickerDialog) activity.getFragmentManager().findFragmentByTag(tag);
        ArrayList<ColorPickerSwatch> swatches = new ArrayList<>();
        collectSwatches(picker.getDialog().getWindow().getDecorView(), swatches);
        // The picker is expected to offer exactly 19 colours.
        assertEquals(19, swatches.size());
        for (ColorPickerSwatch swatch : swatches) {
            int swatchColor = ((GradientDrawable) swatch.getBackground()).getColor().getDefaultColor();
            // Only the swatch whose colour equals selected may be marked. Passing 0 expects no
            // swatch to be marked at all.
            assertEquals(swatchColor == selected, swatch.isSelected());
            // The click happens inside the loop, and the remaining swatches are still checked
            // against selected afterwards.
            if (swatchColor == color) swatch.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Once the click's work has run, the picker is expected to have removed its own fragment.
        assertFalse(picker.isAdded());
    }

    @Test
    public void startInitialisesDorvaTecAndItsSettingsListener() throws Exception {
        // No activity is built here. Initialisation, the started DorvaTecService and the log line
        // all come from the app's own start.
        assertTrue(DorvaTec.isInitialized());
        assertEquals(DorvaTecService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(Logger.getLatestMessages().contains("DEBUG DorvaTec successfully initialized"));

        // commit() writes synchronously, so the value is stored before the incident is recorded.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("seen", true).commit();
        DorvaTec.registerIncident(new RuntimeException(), null);
        // Takes the first file from the DorvaTec directory in the files dir. listFiles has no set
        // order, so this expects exactly one incident file there.
        Properties incident = StandIn.load(new File(app.getFilesDir(), "DorvaTec").listFiles()[0]);
        // The default shared preferences are expected to be stored as JSON under this custom-data
        // key.
        assertEquals("{\"seen\":true}", incident.getProperty("__ABT_CUSTOM_DATA_settings"));
    }

    @Test
    public void previewShowsTheIndigoAndPinkTemplate() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The default template is Indigo primary with Pink accent. The exact spacing, including
        // the space after the colon on the Light line, is part of what is checked.
        assertEquals("Primary :#3F51B5 - Indigo", text(activity, R.id.showPrimary));
        assertEquals("PrimaryDark :#303F9F", text(activity, R.id.showPrimaryDark));
        assertEquals("PrimaryLight : #9FA8DA", text(activity, R.id.showPrimaryLight));
        assertEquals("Accent :#E91E63 - Pink", text(activity, R.id.showAccent));
        assertEquals("AccentDark :#C2185B", text(activity, R.id.showAccentDark));
        assertEquals("AccentLight :#F48FB1", text(activity, R.id.showAccentLight));
        // The status bar takes PrimaryDark, the toolbar takes Primary and the floating button
        // takes Accent.
        assertEquals(0xFF303F9F, ((ColorDrawable) activity.findViewById(R.id.template_statusBar).getBackground()).getColor());
        assertEquals(0xFF3F51B5, ((ColorDrawable) activity.findViewById(R.id.template_toolbar).getBackground()).getColor());
        assertEquals(0xFFE91E63, ((FloatingActionButton) activity.findViewById(R.id.template_fab)).getColorNormal());
    }

    /**
     * Runs under the Turkish locale qualifier and expects the same primary line as in the default
     * locale.
     */
    @Test
    @Config(qualifiers = "tr")
    public void previewStartsOnATurkishDevice() {
        assertEquals("Primary :#3F51B5 - Indigo", text(Robolectric.setupActivity(MainActivity.class), R.id.showPrimary));
    }

    @Test
    public void primaryButtonPicksThePrimaryColour() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // An exact match on "Primary" picks the button, not the "Primary :..." preview line.
        viewWithText(activity.getWindow().getDecorView(), "Primary").performClick();
        // The primary picker has the tag "cal". Indigo must show as selected, and Red is tapped.
        pick(activity, "cal", 0xFF3F51B5, 0xFFF44336);
        assertEquals("Primary :#F44336 - Red", text(activity, R.id.showPrimary));
        assertEquals(0xFFF44336, ((ColorDrawable) activity.findViewById(R.id.template_toolbar).getBackground()).getColor());
        // Changing the primary colour leaves the accent line untouched.
        assertEquals("Accent :#E91E63 - Pink", text(activity, R.id.showAccent));
    }

    @Test
    public void accentButtonPicksTheAccentColour() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        viewWithText(activity.getWindow().getDecorView(), "Accent").performClick();
        // The accent picker has the tag "calAccent". Pink must show as selected, and Teal is
        // tapped.
        pick(activity, "calAccent", 0xFFE91E63, 0xFF009688);
        assertEquals("Accent :#009688 - Teal", text(activity, R.id.showAccent));
        assertEquals(0xFF009688, ((FloatingActionButton) activity.findViewById(R.id.template_fab)).getColorNormal());
        assertEquals("Primary :#3F51B5 - Indigo", text(activity, R.id.showPrimary));
    }

    @Test
    public void lightThemeCheckBoxSwitchesTheTitleColour() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.template_toolbar);
        TextView title = (TextView) viewWithText(toolbar, "Example");
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        // Ticking the checkbox is expected to turn the toolbar title from white to black.
        activity.findViewById(R.id.useLightTheme).performClick();
        assertEquals(0xFF000000, title.getCurrentTextColor());
    }

    @Test
    public void recreationKeepsTheChosenColours() {
        // setup() takes the activity through create, start, resume and visible. The controller is
        // kept because recreate() is called on it later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Calls the button handler directly with a null view, so the handler must not use its view
        // argument.
        controller.get().choosePrimaryColor(null);
        pick(controller.get(), "cal", 0xFF3F51B5, 0xFF795548);
        // recreate() replaces the activity, so controller.get() now returns the new instance. The
        // chosen Brown has to carry over into it.
        controller.recreate();
        assertEquals("Primary :#795548 - Brown", text(controller.get(), R.id.showPrimary));
    }

    @Test
    public void ratingPromptComesOnTheSeventhLaunchAfterFifteenDays() {
        SharedPreferences rate = app.getSharedPreferences("rateApplication", Context.MODE_PRIVATE);
        // Counter 5 and a first launch 16 days ago. The first start below shows no prompt; the
        // next start, the seventh launch, shows it.
        rate.edit().putLong("launchCounter", 5).putLong("firstLaunchTimeStamp", System.currentTimeMillis() - 16 * DAY).commit();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate MD Palette", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // "Rate" is expected to open the app's market page and set dontShowAgain.
        assertEquals("market://details?id=it.evrovex.mdpalette", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(rate.getBoolean("dontShowAgain", false));
    }

    @Test
    public void ratingPromptWaitsFifteenDaysLaterStartsAgainAndNoThanksEndsIt() {
        SharedPreferences rate = app.getSharedPreferences("rateApplication", Context.MODE_PRIVATE);
        // Counter 9 with only 14 days passed: enough launches, but too soon, so no prompt is
        // shown.
        rate.edit().putLong("launchCounter", 9).putLong("firstLaunchTimeStamp", System.currentTimeMillis() - 14 * DAY).commit();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // At exactly 15 days the prompt appears. The neutral button is expected to remove
        // launchCounter, so counting starts again.
        rate.edit().putLong("firstLaunchTimeStamp", System.currentTimeMillis() - 15 * DAY).commit();
        Robolectric.setupActivity(MainActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rate.contains("launchCounter"));

        // Counter 6 at 15 days makes this start the seventh launch, so the prompt shows. The
        // negative button is expected to set dontShowAgain and start nothing.
        rate.edit().putLong("launchCounter", 6).putLong("firstLaunchTimeStamp", System.currentTimeMillis() - 15 * DAY).commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rate.getBoolean("dontShowAgain", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void menuOpensViewPalette() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // clickMenuItem returns true only when the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_viewPalette));
        assertEquals(ViewPaletteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
