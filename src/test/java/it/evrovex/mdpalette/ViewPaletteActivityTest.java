/*
 * Checks that ViewPaletteActivity lists one palette's shades: Red by default, and after a pick in
 * the "cal" picker, the picked colour's palette, with the title set to its name. Each row is built
 * straight from the adapter and checked for its two labels and its background colour.
 */
package it.evrovex.mdpalette;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewPaletteActivityTest {

    /**
     * With a null convertView, getView inflates a fresh row. Both text views are expected to show
     * the same label, and the background to be that shade.
     */
    private static void assertRow(ListView list, int position, String text, int color) {
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(text, ((TextView) row.findViewById(R.id.listitem_text1)).getText().toString());
        assertEquals(text, ((TextView) row.findViewById(R.id.listitem_text2)).getText().toString());
        assertEquals(color, ((ColorDrawable) row.getBackground()).getColor());
    }

    @Test
    public void listsTheRedShadesUnderItsName() {
        ViewPaletteActivity activity = Robolectric.setupActivity(ViewPaletteActivity.class);
        assertEquals("Red", activity.getTitle().toString());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Red has 14 rows: positions 0 to 9 hold 50 to 900, and 10 to 13 hold the A shades, as the
        // positions checked below show.
        assertEquals(14, list.getAdapter().getCount());
        assertRow(list, 0, "Red 50 - #FFEBEE", 0xFFFFEBEE);
        assertRow(list, 5, "Red 500 - #F44336", 0xFFF44336);
        assertRow(list, 9, "Red 900 - #B71C1C", 0xFFB71C1C);
        assertRow(list, 10, "Red A100 - #FF8A80", 0xFFFF8A80);
        assertRow(list, 13, "Red A700 - #D50000", 0xFFD50000);
    }

    @Test
    public void chooseColourShowsThePickedPalette() {
        ViewPaletteActivity activity = Robolectric.setupActivity(ViewPaletteActivity.class);
        shadowOf(activity).clickMenuItem(R.id.action_chooseColor);
        // Passing 0 as selected expects no swatch to be marked in this picker, unlike
        // MainActivity's.
        MainActivityTest.pick(activity, "cal", 0, 0xFF607D8B);
        // Idles again so the activity's response to the pick has run before the title and list are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Blue Grey", activity.getTitle().toString());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Blue Grey is expected to have 10 rows with no A shades, so its last row, at position 9,
        // is 900.
        assertEquals(10, list.getAdapter().getCount());
        assertRow(list, 9, "Blue Grey 900 - #263238", 0xFF263238);
    }
}
