package obreto.alib.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Class used as holder for your Adapter
 * For better memory usage you must override the getView function in order to avoid findViewById operation
 * {@link http://developer.android.com/training/improving-layouts/smooth-scrolling.html#ViewHolder}
 * the View retrieve from the object Holder
 */
public class ViewHolder {

    private Adapter adapterRef;
    private View containerView = null;
    private SparseArray<View> holder = new SparseArray<View>();

    /**
     * Caches every descendant that has an id. A root ViewGroup itself is not cached, and for
     * duplicate ids the later one in scan order wins.
     */
    public ViewHolder(View v) {
        containerView = v;
        if (v instanceof ViewGroup) deepScan((ViewGroup) v);
        else put(v);
    }

    /**
     * Package-private, so only adapters in this package can attach themselves.
     */
    void setAdapter(ArrayAdapter adapterRef) {
        this.adapterRef = adapterRef;
    }

    public Adapter getAdapter() {
        return adapterRef;
    }

    private void deepScan(ViewGroup v) {
        if (v.getChildCount() == 0) return;

        for (int i = 0; i < v.getChildCount(); i++) {
            View nextChild = v.getChildAt(i);
            put(nextChild);
            if (nextChild instanceof ViewGroup) {
                deepScan((ViewGroup) nextChild);
            }
        }
    }

    /**
     * Returns null for an unknown id; the type comes from the assignment target, and a mismatch
     * throws ClassCastException there.
     */
    public <X extends View> X get(Integer id) {
        return (X) holder.get(id);
    }

    public void put(View v) {
        put(v, v.getId());
    }

    public void put(View v, Integer id) {
        // Views without an id are skipped because they could never be looked up.
        if (id != View.NO_ID) {
            holder.put(id, v);
        }
    }

    public void clear() {
        // After this, every lookup returns null until views are put again.
        holder.clear();
    }

    /**
     * get the root view
     *
     * @return
     */
    public View getContainerView() {
        return containerView;
    }

    /**
     * Convert the find view as an TextView
     *
     * @param id
     * @return
     */
    public TextView getAsTextView(int id) {
        return (TextView) holder.get(id);
    }

    /**
     * Convert the find view as an ImageView
     *
     * @param id
     * @return
     */
    public ImageView getAsImageView(int id) {
        return (ImageView) holder.get(id);
    }

    /**
     * Convert the find view as an EditView
     *
     * @param id
     * @return
     */
    public EditText getAsEditText(int id) {
        return (EditText) holder.get(id);
    }

    /**
     * Convert the find view as an Button
     *
     * @param id
     * @return
     */
    public Button getAsButton(int id) {
        return (Button) holder.get(id);
    }

    /**
     * Convert the find view as an Spinner
     *
     * @param id
     * @return
     */
    public Spinner getAsSpinner(int id) {
        return (Spinner) holder.get(id);
    }

    /**
     * Convert the find view as an ListView
     *
     * @param id
     * @return
     */
    public ListView getAsListView(int id) {
        return (ListView) holder.get(id);
    }

    /**
     * get any view from the cache as an generic View
     *
     * @param id
     * @return
     */
    public View getAsView(int id) {
        return holder.get(id);
    }
}
