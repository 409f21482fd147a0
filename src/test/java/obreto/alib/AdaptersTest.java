/*
 * Tests the obreto.alib adapters against platform list layouts. ListViewAdapter mixes section
 * headers into its items, ExpandableListViewAdapter groups children under group keys, and
 * RecyclerViewAdapter binds holders and tells observers about adds and deletes. Each anonymous
 * subclass fills its views through getAsTextView, and the tests read text1 back.
 */
package obreto.alib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import obreto.alib.adapter.ExpandableListViewAdapter;
import obreto.alib.adapter.ListViewAdapter;
import obreto.alib.adapter.RecyclerViewAdapter;
import obreto.alib.adapter.ViewHolder;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Expects a TextView with id text1, which the platform list layouts used here all provide.
     */
    private static String text(View view) {
        return ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * The resulting positions are 0 the "Warm" header, 1 Red, 2 Orange, 3 the "Cold" header and 4
     * Blue.
     */
    private ListViewAdapter<String> listAdapter() {
        ListViewAdapter<String> adapter = new ListViewAdapter<String>(context, android.R.layout.simple_list_item_2) {
            @Override
            public void populateView(int position, ViewHolder viewHolder, String item) {
                viewHolder.getAsTextView(android.R.id.text1).setText(item);
                // The position passed counts headers too, so Blue at position 4 shows "#4", not
                // its index among the items.
                viewHolder.getAsTextView(android.R.id.text2).setText("#" + position);
                // Checks that the holder passed in points back to the adapter that is filling it.
                assertSame(this, viewHolder.getAdapter());
            }
        };
        adapter.addHeader("Warm");
        adapter.addItems(Arrays.asList("Red", "Orange"));
        adapter.addHeader("Cold");
        adapter.addItem("Blue");
        return adapter;
    }

    @Test
    public void listViewAdapterShowsItemsUnderTheirHeaders() {
        ListViewAdapter<String> adapter = listAdapter();
        assertEquals(5, adapter.getCount());
        // Position 3 is the "Cold" header, which is expected to report view type 1.
        assertEquals(1, adapter.getItemViewType(3));
        View item = adapter.getView(4, null, null);
        assertEquals("Blue", text(item));
        assertEquals("#4", ((TextView) item.findViewById(android.R.id.text2)).getText().toString());
        // Passing the item view as convertView is expected to return that same view, rebound to
        // Orange at position 2.
        assertSame(item, adapter.getView(2, item, null));
        assertEquals("Orange", text(item));

        // Without a header layout the header is a plain TextView
        assertEquals("Cold", ((TextView) adapter.getView(3, null, null)).getText().toString());
        // Once a header layout is set, headers are inflated from it, so the "Warm" header at 0 now
        // has a text1 to read.
        adapter.setHeaderLayout(android.R.layout.simple_list_item_1);
        assertEquals("Warm", text(adapter.getView(0, item, null)));
    }

    @Test
    public void expandableListViewAdapterShowsGroupsAndTheirChildren() {
        ExpandableListViewAdapter<String, String> adapter = new ExpandableListViewAdapter<String, String>(context,
                android.R.layout.simple_expandable_list_item_1, android.R.layout.simple_list_item_1) {
            @Override
            public void populateChildView(ViewHolder viewHolder, String item, boolean isLastChild, int groupPosition, int childPosition) {
                viewHolder.getAsTextView(android.R.id.text1).setText(item + (isLastChild ? " (last)" : ""));
            }

            @Override
            public void populateGroupView(ViewHolder viewHolder, String item, boolean isExpanded, int groupPosition) {
                viewHolder.getAsTextView(android.R.id.text1).setText(item);
            }
        };
        // Adding a child to a group that is not there yet is expected to create it. Groups keep
        // insertion order, so Cold is at 0 and Warm at 1.
        adapter.addChildToGroup("Cold", "Blue");
        // The child list is a mutable ArrayList because Orange is appended to it next; a bare
        // Arrays.asList list is fixed-size.
        adapter.addGroupData("Warm", new ArrayList<>(Arrays.asList("Red")));
        adapter.addChildToGroup("Warm", "Orange");
        adapter.addChildToGroup("Cold", "Cyan");

        assertEquals(2, adapter.getGroupCount());
        assertEquals("Cold", text(adapter.getGroupView(0, false, null, null)));
        assertEquals("Warm", text(adapter.getGroupView(1, true, null, null)));
        assertEquals(2, adapter.getChildrenCount(0));
        // isLastChild is taken from the caller's argument and only changes the label, so Cyan,
        // child 1 of Cold, shows "Cyan (last)".
        assertEquals("Cyan (last)", text(adapter.getChildView(0, 1, true, null, null)));
        // Warm holds Red and then Orange, so child 1 is Orange.
        assertEquals("Orange", text(adapter.getChildView(1, 1, false, null, null)));
    }

    @Test
    public void recyclerViewAdapterBindsAddsAndDeletesItems() {
        // The list is a mutable copy because the adapter adds and deletes items in it.
        List<String> items = new ArrayList<>(Arrays.asList("Red", "Blue"));
        RecyclerViewAdapter<String> adapter = new RecyclerViewAdapter<String>(context, items, android.R.layout.simple_list_item_1) {
            @Override
            public void populateHolderWithItem(GenericViewHolder holder, String item, int position) {
                holder.getAsTextView(android.R.id.text1).setText(position + " " + item);
            }
        };
        List<String> changes = new ArrayList<>();
        // The observer records each insert or removal by its start position only, such as "+1".
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                changes.add("+" + positionStart);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                changes.add("-" + positionStart);
            }
        });

        // The RecyclerView with a layout manager serves only as the parent for onCreateViewHolder.
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        RecyclerViewAdapter.GenericViewHolder holder = adapter.onCreateViewHolder(list, 0);
        assertSame(adapter, holder.getAdapter());
        // Inserting at 1 makes the list Red, Green, Blue and is expected to notify an insert at 1.
        adapter.addItem(1, "Green");
        adapter.onBindViewHolder(holder, 1);
        assertEquals("1 Green", holder.getAsTextView(android.R.id.text1).getText().toString());
        // Binding is expected to tag the holder's container view with the item it shows.
        assertEquals("Green", holder.getContainerView().getTag());

        // Deleting index 0 removes Red, which leaves Green and Blue and notifies a removal at 0.
        adapter.deleteItem(0);
        assertEquals(Arrays.asList("Green", "Blue"), adapter.getDataset());
        assertEquals(2, adapter.getItemCount());
        assertEquals(Arrays.asList("+1", "-0"), changes);
    }
}
