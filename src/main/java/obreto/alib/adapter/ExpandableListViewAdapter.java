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
 * Groups are keys in a HashMap, so A needs consistent equals and hashCode; display order is kept
 * separately in mGroupData, in insertion order.
 */
public abstract class ExpandableListViewAdapter<A, B> extends BaseExpandableListAdapter {

    /**
     * group data
     */
    private List<A> mGroupData = new ArrayList<A>();

    /**
     * map between each group and its child items
     */
    private HashMap<A, List<B>> mData = new HashMap<A, List<B>>();

    /**
     * context
     */
    private Context mContext;
    private LayoutInflater mInflater;
    private int mLayoutChildId;
    private int mLayoutGoupId;

    public ExpandableListViewAdapter(Context context, int layoutGoupId, int layoutChildId) {
        this.mContext = context;
        //unique id of row layout
        this.mLayoutChildId = layoutChildId;
        this.mLayoutGoupId = layoutGoupId;
        mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * An existing group keeps its position and has its child list replaced; a new group is
     * appended. The list is stored as passed and must not be null.
     */
    public synchronized void addGroupData(A groupName, List<B> items) {
        List<B> x = mData.get(groupName);

        if (x == null) {
            mGroupData.add(groupName);
            mData.put(groupName, items);
        } else {
            mData.put(groupName, items);
        }

    }

    /**
     * A missing group is created and placed last, so the first child of a group fixes that group's
     * position.
     */
    public synchronized void addChildToGroup(A groupName, B item) {
        List<B> items = mData.get(groupName);

        if (items == null) {
            items = new ArrayList<B>();
            mGroupData.add(groupName);
        }
        items.add(item);
        mData.put(groupName, items);

    }

    @Override
    public int getGroupCount() {
        // Both add methods grow mData and mGroupData together, so this equals mGroupData's size.
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions go through mGroupData because the HashMap has no order.
        A groupName = mGroupData.get(groupPosition);
        List<B> items = mData.get(groupName);

        return items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        A groupName = mGroupData.get(groupPosition);
        return groupName;
    }

    @Override
    public B getChild(int groupPosition, int childPosition) {
        A groupName = mGroupData.get(groupPosition);
        List<B> items = mData.get(groupName);

        return items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which matches hasStableIds returning false.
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
        // The holder is cached in the tag, so the subtree is scanned once per inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayoutGoupId, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        A item = mGroupData.get(groupPosition);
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

        B item = getChild(groupPosition, childPosition);
        populateChildView(viewHolder, item, isLastChild, groupPosition, childPosition);

        return convertView;
    }


    public abstract void populateChildView(ViewHolder viewHolder, B item, boolean isLastChild, int groupPosition, int childPosition);

    public abstract void populateGroupView(ViewHolder viewHolder, A item, boolean isExpanded, int groupPosition);


}
