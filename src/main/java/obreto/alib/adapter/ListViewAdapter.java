package obreto.alib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default Adapter used as starting point in order to create your own ListAdapter.
 * <p/>
 * it possible to set your layout to present elements in the list (one for all items - see android.widget.ArrayAdapter)
 * You no longer need to use a BaseAdapter, override getView(),
 * hold a reference to the Resources() object, implement helper methods for converting, etc...
 * <p/>
 * Now, in your main activity class, you can create an Adapter like the following example:
 * <p/>
 * adapter = new ListViewAdapter<String>( getBaseContext(), R.layout.main_view ) {
 * public void populateView(int position, ViewHolder vh, String entry) { TextView tv = vh.get( R.id.main_row_textview );
 * tv.setText( entry );
 * } };
 * ourListView.setAdapter( adapter );
 * after the adapter is set from the main activity, your can fill it with some datas:
 * adapter.addHeader("1");
 * adapter.addItem("aaaaa");
 * adapter.addItem("bbbbb");
 * adapter.addItem("ccccc");
 * adapter.addItem("ddddd");
 * adapter.addItem("eeeee");
 * adapter.addItem("ffffff");
 * adapter.addHeader("2");
 * adapter.addItem("gggggg");
 * adapter.addItem("hhhhhh");
 * adapter.addItem("iiiii");
 * adapter.addItem("lllll");
 * adapter.addItem("mmmmm");
 * adapter.addItem("nnnnnn");
 */
public abstract class ListViewAdapter<T> extends ArrayAdapter<T> {

    /**
     * View types must lie in 0 to getViewTypeCount() - 1, hence 0 and 1 with a count of 2.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;


    /**
     * We use an ArrayList to store or Elements. Generics way.
     */
    private ArrayList<T> mData = new ArrayList<T>();

    /**
     * We need a map between the position of each section in our ListView and its header text.
     */
    private Map<Integer, String> sectionPositionMap = new HashMap<Integer, String>();

    private int layoutId;
    /**
     * Need a LayoutInflater for create our ViewLayout.
     */
    private LayoutInflater mInflater;
    /**
     * Need to store our layoutId for lines separator
     */
    int sectionLayoutResourceId = 0;

    /**
     * Need to create a dummy Element to show as an separator
     */
    T dummyItemSectionMarker;

    /**
     * Simple constructor calling for layoutId definition
     *
     * @param context
     * @param layoutId
     */
    public ListViewAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.layoutId = layoutId;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * define a view (layout) for section
     *
     * @param sectionLayoutResourceId
     */
    public void setHeaderLayout(int sectionLayoutResourceId) {
        this.sectionLayoutResourceId = sectionLayoutResourceId;
    }


    /**
     * add and item in data set
     *
     * @param item
     */
    public void addItem(T item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * add a collection of items
     *
     * @param items
     */
    public void addItems(List<T> items) {
        mData.addAll(items);
        notifyDataSetChanged();
    }


    /**
     * add an header data item
     *
     * @param item
     */
    public void addHeader(String item) {
        // A header occupies a data slot holding dummyItemSectionMarker, and its text is keyed by
        // that slot's index. Example: addHeader("1"), six addItem calls, then addHeader("2") put
        // headers at positions 0 and 7.
        mData.add(dummyItemSectionMarker);
        this.sectionPositionMap.put(mData.size() - 1, item);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // A position counts as a separator only if addHeader recorded it; items are only ever
        // appended, so recorded indices stay valid.
        return sectionPositionMap.keySet().contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let ListView recycle item rows and header rows separately.
        return 2;
    }

    @Override
    public int getCount() {
        // The count comes from mData, including header slots, not from ArrayAdapter's own list.
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }


    /**
     * Populate a new section
     *
     * @param viewHolder
     * @param sectionName
     */
    public void populateHeaderView(ViewHolder viewHolder, final String sectionName) {

        // The default header view must contain a TextView with id android.R.id.text1; subclasses
        // can override this.
        TextView text1 = viewHolder.getAsTextView(android.R.id.text1);
        text1.setText(sectionName);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final int rowType = getItemViewType(position);
        // For separator rows this is the marker value and is not passed on.
        final T item = getItem(position);

        if (rowType == TYPE_ITEM) {
            if (convertView == null) {
                convertView = mInflater.inflate(layoutId, null);
            }

            // A recycled view may lack a holder; it is created once and cached in the tag.
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (holder == null) {
                holder = new ViewHolder(convertView);
                holder.setAdapter(this);
                convertView.setTag(holder);
            }

            populateView(position, holder, item);

        } else if (rowType == TYPE_SEPARATOR) {

            // heading
            final String headerText = sectionPositionMap.get(position);

            // inflate a headingView
            if (sectionLayoutResourceId > 0) {
                // A value of 0 (the default) means no header layout was set, so a plain TextView
                // is built instead. Header rows always get a new view, and convertView is
                // discarded.
                convertView = mInflater.inflate(sectionLayoutResourceId, null);
                final ViewHolder headerHolder = new ViewHolder(convertView);

                // populate the view
                populateHeaderView(headerHolder, headerText);

            } else {
                // no heading view specified, crete a TextView based
                final TextView header = new TextView(this.getContext());

                header.setText(headerText);

                convertView = header;
            }
        }

        return convertView;
    }


    public abstract void populateView(final int position, final ViewHolder viewHolder, final T item);

}
