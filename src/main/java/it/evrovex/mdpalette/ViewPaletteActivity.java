/*
 * Shows one color palette at a time as a list of its shades, and lets the user switch palettes
 * through a color picker dialog. onCreate parses the main colors and names from resources into
 * parallel arrays and shows palette 0 first. Picking a color matches it against those main colors,
 * updates paletteIndex and replaces the fragment. The fragment gets its index and name as
 * arguments, asks the activity for the shade strings and fills its list on each resume. The picker
 * is shown under the tag "cal", which onCreate uses to reattach the listener.
 */
package it.evrovex.mdpalette;

import android.app.ListFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Locale;

import it.gmariotti.android.example.colorpicker.Utils;
import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerDialog;
import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerSwatch;

public class ViewPaletteActivity extends ActionBarActivity {

    /**
     * Index shared by colorNames and mColorPalette, which are parallel, so one index picks both a
     * palette name and its main color.
     */
    private int paletteIndex = 0;
    /**
     * Last picked color, handed to the dialog as its preselected value; it is 0 until the user
     * picks.
     */
    private int currentColor = 0;
    String[] colorNames;
    private int[] mColorPalette;

    private final ColorPickerSwatch.OnColorSelectedListener mColorListener = new ColorPickerSwatch.OnColorSelectedListener() {
        @Override
        public void onColorSelected(int color) {
            currentColor = color;
            // Select the palette whose main color matches the chosen one
            for (int i=0; i < mColorPalette.length; i++){
                // If nothing matches, paletteIndex keeps its old value and the current palette is
                // shown again. The loop does not break, so with duplicate colors the last match
                // wins.
                if (currentColor == mColorPalette[i])
                    paletteIndex = i;
            }

            getFragmentManager().beginTransaction()
                    .replace(R.id.container, PlaceholderFragment.newInstance(paletteIndex, colorNames[paletteIndex]))
                    .commit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_palette_activity);

        String[] colors = getResources().getStringArray(R.array.default_color_choice_values);
        colorNames = getResources().getStringArray(R.array.default_color_names);
        // Same length as the names array is assumed, since colorNames[paletteIndex] is read with
        // an index found in this array.
        mColorPalette = new int[colors.length];
        for (int i =  0; i < colors.length; i++){
            mColorPalette[i] = Color.parseColor(colors[i]);
        }

        // Only on first creation; after recreation the FragmentManager restores the existing
        // fragment with its own arguments.
        if (savedInstanceState == null) {

            getFragmentManager().beginTransaction()
                    .replace(R.id.container, PlaceholderFragment.newInstance(paletteIndex, colorNames[paletteIndex]))
                    .commit();
        }

        // A picker left open across recreation comes back without its listener
        ColorPickerDialog openPicker = (ColorPickerDialog) getFragmentManager().findFragmentByTag("cal");
        if (openPicker != null) openPicker.setOnColorSelectedListener(mColorListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_view_palette, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_chooseColor) {

            int[] colors = Utils.ColorUtils.colorChoice(this);
            // The dialog's colors come from Utils.ColorUtils.colorChoice, not from mColorPalette,
            // so a pick changes palettes only when its int value equals one parsed in onCreate.
            // The last argument depends on Utils.isTablet.
            ColorPickerDialog colorPicker = ColorPickerDialog.newInstance(R.string.color_picker_default_title, colors, currentColor,
                    4, Utils.isTablet(this) ? 1 : 2);

            colorPicker.setOnColorSelectedListener(mColorListener);

            // The tag must stay "cal" to match the lookup in onCreate.
            colorPicker.show(getFragmentManager(), "cal");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public String[] getPaletteByIndex(int index){

        // Derives the array name from the display name, e.g. "Light Blue" becomes "light_blue" and
        // then "palette_light_blue". Locale.US keeps lowercasing independent of the device locale.
        // If no such array exists, getIdentifier returns 0 and getStringArray throws
        // Resources.NotFoundException.
        String colorName = getResources().getStringArray(R.array.default_color_names)[index];
        colorName = colorName.toLowerCase(Locale.US).replace(' ', '_');
        String paletteName = "palette_" + colorName;
        int paletteResourceId = getResources().getIdentifier(paletteName, "array", getPackageName());
        return getResources().getStringArray(paletteResourceId);

    }

    /**
     * A list fragment showing the shades of one palette.
     */
    public static class PlaceholderFragment extends ListFragment {

        int paletteIndex = 0;
        String paletteName;
        String[] palette = null;

        /**
         * Returns a new instance of this fragment for the given palette
         * index and name.
         */
        public static PlaceholderFragment newInstance(int index, String paletteName) {

            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("paletteIndex", index);
            args.putString("paletteName", paletteName);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle b = getArguments();
            // Read from arguments rather than fields so the values survive fragment recreation.
            paletteIndex = b.getInt("paletteIndex");
            paletteName = b.getString("paletteName");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.view_palette_fragment, container, false);
            // Requires the host to be ViewPaletteActivity, or the cast fails. Loading here means
            // palette is set before onResume calls populateList.
            palette = ((ViewPaletteActivity)getActivity()).getPaletteByIndex(paletteIndex);
            getActivity().setTitle(paletteName);
            return rootView;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Builds a new adapter on every resume.
            populateList();
        }

        /**
         * Fills the list with the colors of the palette.
         */
        void populateList() {

            // The resource id 0 is never used for inflation because getView inflates its own row
            // layout.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), 0, palette) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_palette_list_item, null);
                    }

                    TextView text1 = (TextView) convertView.findViewById(R.id.listitem_text1);
                    TextView text2 = (TextView) convertView.findViewById(R.id.listitem_text2);

                    String color = getItem(position);
                    // Labels follow shade order: positions 1 to 9 give 100 to 900 (position 5
                    // gives "500"), position 0 gives "50", and positions 10 to 13 give A100 to
                    // A700.
                    String colValue = "" + position*100;
                    if (position == 0) colValue = "50";
                    if (position == 10) colValue = "A100";
                    if (position == 11) colValue = "A200";
                    if (position == 12) colValue = "A400";
                    if (position == 13) colValue = "A700";

                    text1.setText(paletteName + " " + colValue + " - " + color);
                    text2.setText(paletteName + " " + colValue + " - " + color);

                    // The shade string is parsed again for every bound row, since recycled views
                    // keep the previous row's background.
                    convertView.setBackgroundColor(Color.parseColor(color));

                    return convertView;
                }
            };
            getListView().setAdapter(adapter);
        }

    }

}
