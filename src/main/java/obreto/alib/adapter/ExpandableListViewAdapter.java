/*
 * Backs an ExpandableListView with groups of type G, each owning a list of children of type C. The
 * add methods record a group's position in mGroupData once, when it first appears, and keep its
 * children in mData. Each getter maps a group position to a key through mGroupData, then looks up
 * that key's children. The two view methods reuse recycled rows through a ViewHolder stored as the
 * view tag and hand it to the abstract populate methods.
 */
package obreto.alib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Groups are keys in a HashMap, so G needs consistent equals and hashCode; display order is kept
 * separately in mGroupData, in insertion order.
 */
public abstract class ExpandableListViewAdapter<G, C> extends BaseExpandableListAdapter {

    /**
     * group data
     */
    private List<G> mGroupData = new ArrayList<G>();

    /**
     * map between each group and its child items
     */
    private HashMap<G, List<C>> mData = new HashMap<G, List<C>>();

    /**
     * context
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private int mLayoutChildId;
    private int mLayoutGroupId;

    public ExpandableListViewAdapter(Context context, int layoutGroupId, int layoutChildId) {
        this.mContext = context;
        //unique id of row layout
        this.mLayoutChildId = layoutChildId;
        this.mLayoutGroupId = layoutGroupId;
        mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * A new group is appended at the end. An existing group keeps its position and has its child
     * list replaced, not merged. The list is stored as given, so later changes the caller makes to
     * it show in the adapter.
     */
    public synchronized void addGroupData(G groupName, List<C> items) {
        List<C> existing = mData.get(groupName);

        if (existing == null) {
            mGroupData.add(groupName);
            mData.put(groupName, items);
        } else {
            mData.put(groupName, items);
        }

    }

    /**
     * Example: on an empty adapter, adding x and then y to group A first creates A at position 0
     * with a new list holding x. It then appends y to that same list, giving one group with two
     * children.
     */
    public synchronized void addChildToGroup(G groupName, C item) {
        List<C> items = mData.get(groupName);

        if (items == null) {
            items = new ArrayList<C>();
            mGroupData.add(groupName);
        }
        items.add(item);
        mData.put(groupName, items);

    }

    @Override
    public int getGroupCount() {
        // Counts the keys of mData, which matches mGroupData's length as long as groups are added
        // through the methods above.
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        G groupName = mGroupData.get(groupPosition);
        List<C> items = mData.get(groupName);

        return items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupData.get(groupPosition);
    }

    @Override
    public C getChild(int groupPosition, int childPosition) {
        G groupName = mGroupData.get(groupPosition);
        List<C> items = mData.get(groupName);

        return items.get(childPosition);
    }

    /**
     * Ids are plain positions, which is why hasStableIds reports false. Child ids repeat across
     * groups.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {


        // create convertView if not exists, else get holder
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder as its tag, so each inflated row's view
        // tree is scanned only once.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutGroupId, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        G item = mGroupData.get(groupPosition);
        populateGroupView(viewHolder, item, isExpanded, groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // create convertView if not exists, else get holder
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutChildId, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Goes through getChild, so a child position outside the group's list throws
        // IndexOutOfBoundsException.
        C item = getChild(groupPosition, childPosition);
        populateChildView(viewHolder, item, isLastChild, groupPosition, childPosition);

        return convertView;
    }


    public abstract void populateChildView(ViewHolder viewHolder, C item, boolean isLastChild, int groupPosition, int childPosition);

    public abstract void populateGroupView(ViewHolder viewHolder, G item, boolean isExpanded, int groupPosition);


}
