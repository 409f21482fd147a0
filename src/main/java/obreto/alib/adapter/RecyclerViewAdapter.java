package obreto.alib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

/**
 * This class must be overridden in order to use your own ViewHolder int the RecyclerView.Adapter<> base class
 * Must be overridden populateHolderWithItem method in order to populate your layoutId details
 *
 * @param <T>
 */
public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewAdapter.GenericViewHolder> {
    /**
     * Kept by reference; changes made through getDataset must be followed by the caller's own
     * notify calls.
     */
    private List<T> mDataset;
    private int mLayoutId;
    private Context mContext;
    private LayoutInflater inflater = null;


    /**
     * RecyclerView Inner class.
     */
    public static class GenericViewHolder extends RecyclerView.ViewHolder {
        private RecyclerViewAdapter adapterRef = null;

        private View containerView = null;
        private SparseArray<View> holder = new SparseArray<>();

        /**
         * Scans the whole inflated tree once, so lookups by id during binding need no
         * findViewById.
         */
        public GenericViewHolder(View v) {
            super(v);
            containerView = v;
            if (v instanceof ViewGroup) deepScan((ViewGroup) v);
            else put(v);
        }

        /**
         * Intra package visibility in order to set from view Adapter
         *
         * @param adapterRef
         */
        void setAdapter(RecyclerViewAdapter adapterRef) {
            this.adapterRef = adapterRef;
        }

        /**
         * get recyclerview holder adapter
         *
         * @return
         */
        public RecyclerViewAdapter getAdapter() {
            return adapterRef;
        }

        /**
         * Depth-first. When the root is a ViewGroup it is not stored itself; use getContainerView
         * for it.
         */
        private void deepScan(ViewGroup v) {
            if (v.getChildCount() == 0) return;

            for (int i = 0; i < v.getChildCount(); i++) {
                View nextChild = v.getChildAt(i);
                // If two descendants share an id, the one scanned later replaces the earlier.
                put(nextChild);
                if (nextChild instanceof ViewGroup) {
                    deepScan((ViewGroup) nextChild);
                }
            }
        }

        /**
         * get the view from holderView based on they Id specified
         *
         * @param id
         * @param <T>
         * @return
         */
        public <T extends View> T get(Integer id) {
            // Returns null for an unknown id; the type comes from the assignment target, and a
            // mismatch throws ClassCastException there.
            return (T) holder.get(id);
        }

        public void put(View v) {
            put(v, v.getId());
        }

        public void put(View v, Integer id) {
            // Views without an id cannot be looked up, so they are not stored.
            if (id != View.NO_ID) {
                holder.put(id, v);
            }
        }

        public void clear() {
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
            // Returns null when no view with this id was cached.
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


    /**
     * Class constructor
     *
     * @param context
     * @param dataset
     * @param layoutId
     */
    public RecyclerViewAdapter(Context context, List<T> dataset, int layoutId) {
        this.mContext = context;
        this.mDataset = dataset;
        this.mLayoutId = layoutId;
        this.inflater = LayoutInflater.from(context);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public GenericViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = inflater.inflate(mLayoutId, parent, false);
        GenericViewHolder holder = new GenericViewHolder(v);
        // Lets the holder reach its adapter through getAdapter.
        holder.setAdapter(this);
        return holder;
    }

    /**
     * Replace the contents of a view (invoked by the layout manager)
     *
     * @param holder
     * @param position
     */
    @Override
    public void onBindViewHolder(GenericViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final T item = mDataset.get(position);
        // abstract function populator
        populateHolderWithItem(holder, item, position);
        //set tag in order to have quick access of value
        holder.getContainerView().setTag(item);

    }

    /**
     * populate the view
     *
     * @param holder
     * @param item
     * @param position
     */
    public abstract void populateHolderWithItem(GenericViewHolder holder, T item, int position);

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public List<T> getDataset() {
        return mDataset;
    }

    public void deleteItem(int position) {
        // position must be in 0 to size - 1, or List.remove throws.
        mDataset.remove(position);
        notifyItemRemoved(position);
        // Later items shift down by one, so their rows are rebound to refresh any position they
        // captured.
        notifyItemRangeChanged(position, mDataset.size());
    }

    public void addItem(int position, T item) {
        // position must be in 0 to size, or List.add throws.
        mDataset.add(position, item);
        notifyItemInserted(position);
        // Later items shift up by one, so their rows are rebound with their new positions.
        notifyItemRangeChanged(position, mDataset.size());
    }
}
