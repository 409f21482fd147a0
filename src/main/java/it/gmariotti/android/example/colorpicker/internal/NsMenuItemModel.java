/*
 * Holds one drawer menu entry as plain public fields: int title and colour-square values, a header
 * flag and an id.
 */
package it.gmariotti.android.example.colorpicker.internal;

/**
 * Class used to model Ns Drawer Navigation Item
 *
 */
public class NsMenuItemModel {
    public int title;
    public int colorSquare;
    public boolean isHeader;
    public int _id;

    public NsMenuItemModel(int title, int colorSquare, boolean header, int id) {
        this.title = title;
        this.colorSquare = colorSquare;
        this.isHeader = header;
        this._id = id;
    }

    /**
     * Shorthand for a non-header entry, which passes false to the full constructor.
     */
    public NsMenuItemModel(int title, int colorSquare, int id) {
        this(title, colorSquare, false, id);
    }

}
