/*
 * Helpers for the colour picker: a screen-size test, and the parsing of a colour array resource
 * into ints.
 */
package it.gmariotti.android.example.colorpicker;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import it.evrovex.mdpalette.R;

public class Utils {

    /**
     * @return true on a large or extra large screen
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout. The size constants grow from small to
        // extra large, so >= LARGE covers both large and extra large.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static class ColorUtils {

        /**
         * @return The colours of R.array.default_color_choice_values
         */
        public static int[] colorChoice(Context context) {
            String[] colors = context.getResources().getStringArray(R.array.default_color_choice_values);
            int[] choice = new int[colors.length];
            for (int i = 0; i < colors.length; i++) {
                choice[i] = Color.parseColor(colors[i]);
            }
            return choice;
        }
    }
}
