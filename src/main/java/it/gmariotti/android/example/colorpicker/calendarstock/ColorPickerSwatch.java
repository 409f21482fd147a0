/*
 * The constructor builds the whole look once, as an oval GradientDrawable background. A new colour
 * or checked state therefore needs a new swatch, and onClick only reports mColor.
 */
package it.gmariotti.android.example.colorpicker.calendarstock;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * One colour of the picker: a round swatch, ringed when it is the selected colour.
 */
public class ColorPickerSwatch extends View implements View.OnClickListener {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int mColor;
    private final OnColorSelectedListener mListener;

    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        mColor = color;
        mListener = listener;

        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(color);
        if (checked) {
            // The ring is 4 dp wide, e.g. 8 px at density 2. An unchecked swatch gets no stroke at
            // all.
            shape.setStroke(Math.round(4 * getResources().getDisplayMetrics().density), Color.BLACK);
        }
        setBackground(shape);
        setSelected(checked);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onColorSelected(mColor);
        }
    }
}
