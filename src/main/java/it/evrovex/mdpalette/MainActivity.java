/*
 * Lets the user pick a primary and an accent color from a fixed palette and previews the pair on a
 * mock screen. onCreate parses the palette, sets the default picks, reattaches listeners to
 * restored pickers and starts the rating prompt. Each picker listener stores its color and calls
 * updateMaterialExample, which maps the color back to a palette position, loads that color's named
 * shade array and paints the status bar, toolbar, floating button and labels. The selections
 * survive recreation through the saved-state bundle, and onResume repaints from whatever values
 * are current.
 */
package it.evrovex.mdpalette;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorvatec.util.ActivityHelper;
import com.melnykov.fab.FloatingActionButton;

import java.util.Locale;

import it.gmariotti.android.example.colorpicker.Utils;
import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerDialog;
import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerSwatch;

public class MainActivity extends ActionBarActivity {

    private TextView showPrimary;
    private TextView showPrimaryDark;
    private TextView showPrimaryLight;
    private TextView showAccent;
    private TextView showAccentDark;
    private TextView showAccentLight;
    private CheckBox useLightTheme;

    /**
     * ARGB values parsed from default_color_choice_values; a position here is also used to index
     * default_color_names, so the two arrays must line up by position.
     */
    private int[] mColorPalette;
    /**
     * Palette positions of the current primary and accent colors; they keep their last value when
     * a selected color matches no palette entry, starting at 0.
     */
    private int mPrimaryIndex = 0;
    private int mAccentIndex = 0;


    /**
     * Selected colors as ARGB ints; they are compared by exact value against mColorPalette
     * entries.
     */
    private int mSelectedPrimaryColor = 0;
    private int mSelectedAccentColor = 0;

    /**
     * Held in a field so the same instance can be given to a new picker and to one the fragment
     * manager restores after recreation.
     */
    private final ColorPickerSwatch.OnColorSelectedListener mPrimaryColorListener = new ColorPickerSwatch.OnColorSelectedListener() {

        @Override
        public void onColorSelected(int color) {
            //Set selected color
            mSelectedPrimaryColor = color;

            //Update material demo
            updateMaterialExample();
        }
    };

    private final ColorPickerSwatch.OnColorSelectedListener mAccentColorListener = new ColorPickerSwatch.OnColorSelectedListener() {

        @Override
        public void onColorSelected(int color) {
            //Set selected color
            mSelectedAccentColor = color;

            //Update material demo
            updateMaterialExample();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        showPrimary = (TextView) findViewById(R.id.showPrimary);
        showPrimaryDark = (TextView) findViewById(R.id.showPrimaryDark);
        showPrimaryLight = (TextView) findViewById(R.id.showPrimaryLight);

        showAccent = (TextView) findViewById(R.id.showAccent);
        showAccentDark = (TextView) findViewById(R.id.showAccentDark);
        showAccentLight = (TextView) findViewById(R.id.showAccentLight);

        useLightTheme = (CheckBox) findViewById(R.id.useLightTheme);
        useLightTheme.setChecked(true); //At first we use light theme

        // Color.parseColor throws IllegalArgumentException on any entry it cannot parse, which
        // would abort onCreate.
        String[] colors = getResources().getStringArray(R.array.default_color_choice_values);
        mColorPalette = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            mColorPalette[i] = Color.parseColor(colors[i]);
        }

        // Default picks require the palette array to hold at least five entries; saved state
        // replaces them later in onRestoreInstanceState.
        mSelectedPrimaryColor = mColorPalette[4];
        mSelectedAccentColor = mColorPalette[1];

        // A picker left open across recreation comes back without its listener
        ColorPickerDialog primaryPicker = (ColorPickerDialog) getFragmentManager().findFragmentByTag("cal");
        if (primaryPicker != null) primaryPicker.setOnColorSelectedListener(mPrimaryColorListener);
        ColorPickerDialog accentPicker = (ColorPickerDialog) getFragmentManager().findFragmentByTag("calAccent");
        if (accentPicker != null) accentPicker.setOnColorSelectedListener(mAccentColorListener);

        useLightTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateMaterialExample();
            }
        });

        //Use DorvaTec to rate the application
        int dayUntilPrompt = 15;
        int launchesUntilPrompt = 7;
        // onCreate runs on every creation of this activity, including recreation, and each call
        // raises the stored launch counter; the prompt appears once that counter reaches 7 and 15
        // days have passed since the first recorded launch.
        ActivityHelper.rateApplication(this, dayUntilPrompt,launchesUntilPrompt, getString(R.string.rateDialogTitle),getString(R.string.rateDialogMessage),
                getString(R.string.rateDialogButtonRateNow), getString(R.string.rateDialgoButtonRateLater), getString(R.string.rateDialogButtonNo));

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Runs after onCreate and before onResume, so the restored colors overwrite the
            // defaults before onResume repaints.
            mSelectedPrimaryColor = savedInstanceState.getInt("mSelectedPrimaryColorCal0");
            mSelectedAccentColor = savedInstanceState.getInt("mSelectedAccentColorCal0");
            mColorPalette = savedInstanceState.getIntArray("mColorPalette");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mSelectedPrimaryColorCal0", mSelectedPrimaryColor);
        outState.putInt("mSelectedAccentColorCal0", mSelectedAccentColor);
        // The palette is saved with the picks so the restored colors are matched against the same
        // array.
        outState.putIntArray("mColorPalette", mColorPalette);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repainting here covers the first display as well as returns from other screens and
        // restored state.
        updateMaterialExample();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_viewPalette:
                // Opens ViewPaletteActivity; other items go to the superclass, which decides the
                // result.
                startActivity(new Intent(this, ViewPaletteActivity.class));
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * The View parameter matches the signature of an XML onClick handler; the picker is seeded
     * with the current primary color so it starts out selected.
     */
    public void choosePrimaryColor(final View view) {
        int[] colors = Utils.ColorUtils.colorChoice(this);
        // Swatch size: 1 on tablets, 2 otherwise
        ColorPickerDialog colorPicker = ColorPickerDialog
                .newInstance(
                        R.string.color_picker_default_title,
                        colors,
                        mSelectedPrimaryColor, 4, Utils
                                .isTablet(this) ? 1
                                : 2);

        colorPicker.setOnColorSelectedListener(mPrimaryColorListener);
        // Each picker has its own tag, so a picker restored after recreation gets its listener back.
        colorPicker.show(getFragmentManager(), "cal");
    }

    /**
     * Same as choosePrimaryColor, but with the accent color, the accent listener and its own
     * fragment tag.
     */
    public void chooseAccentColor(final View view) {
        int[] colors = Utils.ColorUtils.colorChoice(this);
        // Swatch size: 1 on tablets, 2 otherwise
        ColorPickerDialog colorPicker = ColorPickerDialog
                .newInstance(
                        R.string.color_picker_default_title,
                        colors,
                        mSelectedAccentColor, 4, Utils
                                .isTablet(this) ? 1
                                : 2);

        colorPicker.setOnColorSelectedListener(mAccentColorListener);
        colorPicker.show(getFragmentManager(), "calAccent");
    }


    private void updateMaterialExample() {

        //Find the palette indices of the selected colors
        String[] colorNames = getResources().getStringArray(R.array.default_color_names);
        // No break: if a color appears more than once, the last matching position wins; if none
        // match, the index keeps its earlier value.
        for (int i = 0; i < mColorPalette.length; i++) {
            if (mSelectedPrimaryColor == mColorPalette[i]) {
                mPrimaryIndex = i;
            }
            if (mSelectedAccentColor == mColorPalette[i]) {
                mAccentIndex = i;
            }
        }

        String[] primaryPalette = getPaletteByIndex(mPrimaryIndex);
        String[] accentPalette = getPaletteByIndex(mAccentIndex);

        //TODO: define better primary, primaryDark, accent, accentDark and accentlight that can be different from colorPallette given
        int primaryColor = Color.parseColor(primaryPalette[5]);
        int accentColor = Color.parseColor(accentPalette[5]);

        int primaryColorDark = Color.parseColor(primaryPalette[7]);
        int primaryColorLight = Color.parseColor(primaryPalette[2]);

        int accentColorDark = Color.parseColor(accentPalette[7]);
        int accentColorLight = Color.parseColor(accentPalette[2]);

        //status bar
        View view = findViewById(R.id.template_statusBar);
        // The status bar strip shows the dark primary shade, the toolbar the base primary and the
        // floating button the accent shades for normal, pressed and ripple.
        view.setBackgroundColor(primaryColorDark);

        //FloatingActionButton
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.template_fab);
        fab.setColorNormal(accentColor);
        fab.setColorPressed(accentColorDark);
        fab.setColorRipple(accentColorLight);

        //Action bar
        Toolbar tBar = (Toolbar) findViewById(R.id.template_toolbar);
        tBar.setBackgroundColor(primaryColor);
        tBar.setTitle("Example");

        //TextView
        String primaryColorName = colorNames[mPrimaryIndex];
        String accentColorName = colorNames[mAccentIndex];
        showPrimary.setText("Primary :" + getHexColor(primaryColor) + " - " + primaryColorName);
        showPrimaryDark.setText("PrimaryDark :" + getHexColor(primaryColorDark));
        showPrimaryLight.setText("PrimaryLight : " + getHexColor(primaryColorLight));
        showAccent.setText("Accent :" + getHexColor(accentColor) + " - " + accentColorName);
        showAccentDark.setText("AccentDark :" + getHexColor(accentColorDark));
        showAccentLight.setText("AccentLight :" + getHexColor(accentColorLight));

        int textColor = Color.BLACK;
        // Checked means light theme, which gives a white toolbar title; unchecked gives black.
        if (useLightTheme.isChecked()) textColor = Color.WHITE;
        tBar.setTitleTextColor(textColor); //White title with light theme, black otherwise

    }

    private String getHexColor(int intColor) {
        // Masking with 0xFFFFFF drops alpha and %06X zero-pads, so 0xFF3F51B5 gives "#3F51B5" and
        // 0xFF0000FF gives "#0000FF".
        return String.format("#%06X", (0xFFFFFF & intColor));
    }

    private String[] getPaletteByIndex(int index) {

        // index must be a valid position in default_color_names, or this throws
        // ArrayIndexOutOfBoundsException.
        String colorName = getResources().getStringArray(R.array.default_color_names)[index];
        // "Light Blue" becomes "palette_light_blue". If no such array exists, getIdentifier
        // returns 0 and getStringArray throws Resources.NotFoundException. Locale.US keeps
        // "Indigo" from becoming "ındigo" on a Turkish device.
        colorName = colorName.toLowerCase(Locale.US).replace(' ', '_');
        String paletteName = "palette_" + colorName;
        int paletteResourceId = getResources().getIdentifier(paletteName, "array", getPackageName());
        // The array is looked up by name at run time, so renaming a color in default_color_names
        // requires a matching palette_ array resource.
        return getResources().getStringArray(paletteResourceId);
    }

}
