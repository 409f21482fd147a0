/*
 * newInstance stores every setting in the argument Bundle, and onCreateDialog rebuilds the palette
 * from it each time. The listener lives only in a field and is not restored with those arguments.
 * Each swatch gets the dialog itself as its listener, and onColorSelected forwards the colour
 * before dismissing.
 */
package it.gmariotti.android.example.colorpicker.calendarstock;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.LinearLayout;

/**
 * A dialog showing one swatch per colour in rows of the given number of columns. A tap on a swatch
 * hands its colour to the listener and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    private static final String KEY_TITLE_ID = "title_id";
    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED_COLOR = "selected_color";
    private static final String KEY_COLUMNS = "columns";
    private static final String KEY_SIZE = "size";

    /**
     * Swatch size 1 is the large one, used on tablets
     */
    private static final int SIZE_LARGE = 1;

    private ColorPickerSwatch.OnColorSelectedListener mListener;

    public static ColorPickerDialog newInstance(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_ID, titleResId);
        args.putIntArray(KEY_COLORS, colors);
        args.putInt(KEY_SELECTED_COLOR, selectedColor);
        args.putInt(KEY_COLUMNS, columns);
        args.putInt(KEY_SIZE, size);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int[] colors = args.getIntArray(KEY_COLORS);
        int selectedColor = args.getInt(KEY_SELECTED_COLOR);
        int columns = args.getInt(KEY_COLUMNS);

        float density = getResources().getDisplayMetrics().density;
        // Sizes are dp scaled to pixels. At density 2 a large swatch is 128 px and a small one 96
        // px. Any size other than 1 gives the small swatch.
        int swatchSize = Math.round((args.getInt(KEY_SIZE) == SIZE_LARGE ? 64 : 48) * density);
        int margin = Math.round(4 * density);

        LinearLayout palette = new LinearLayout(getActivity());
        palette.setOrientation(LinearLayout.VERTICAL);
        // The padding is four margins: at density 2, the margin is 8 px and the padding 32 px.
        palette.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            // A new row starts at every columns-th swatch, so with 5 columns swatches 0, 5 and 10
            // open rows. columns must be above 0, or the modulo throws as soon as there is a
            // colour.
            if (i % columns == 0) {
                row = new LinearLayout(getActivity());
                palette.addView(row);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(swatchSize, swatchSize);
            params.setMargins(margin, margin, margin, margin);
            // The check compares plain ints, so if a colour appears twice and matches
            // selectedColor, every copy is drawn checked.
            row.addView(new ColorPickerSwatch(getActivity(), colors[i], colors[i] == selectedColor, this), params);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(KEY_TITLE_ID))
                .setView(palette)
                .create();
    }

    @Override
    public void onColorSelected(int color) {
        if (mListener != null) {
            mListener.onColorSelected(color);
        }
        // The dialog is dismissed even with no listener set, so a tap always closes it.
        dismiss();
    }
}
