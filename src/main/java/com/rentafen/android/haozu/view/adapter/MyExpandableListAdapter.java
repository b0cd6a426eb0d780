/*
 * Serves a two-level list from two parallel arrays: groups[i] labels group i and children[i] holds
 * the labels under it. Both arrays start empty, so every count is 0 until the setters run. The
 * setters replace the arrays but do not notify, so the caller calls notifyDataSetChanged
 * afterwards. Ids are plain positions.
 */
package com.rentafen.android.haozu.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.rentafen.android.haozu.R;

/**
 * Areas as groups, each with its blocks as children.
 */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	/**
	 * An empty array rather than null, so getGroupCount works before setGroups is called.
	 */
	private String[] groups = new String[0];
	private String[][] children = new String[0][];

	public MyExpandableListAdapter(LayoutInflater inflater) {
		mInflater = inflater;
	}

	public void setGroups(String[] groups) {
		this.groups = groups;
	}

	public void setChildren(String[][] children) {
		this.children = children;
	}

	public String[] getGroups() {
		return groups;
	}

	@Override
	public int getGroupCount() {
		return groups.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Tolerates a children array shorter than groups or holding null rows. Example: 3 groups
		// and 2 child rows give group 2 a count of 0.
		return groupPosition < children.length && children[groupPosition] != null ? children[groupPosition].length : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this has no bounds or null guard.
		return children[groupPosition][childPosition];
	}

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
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Both row layouts must contain a TextView with id textView, because the views below look
		// it up and cast it.
		View view = convertView != null ? convertView : mInflater.inflate(R.layout.expandable_group_item, parent, false);
		((TextView) view.findViewById(R.id.textView)).setText(groups[groupPosition]);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : mInflater.inflate(R.layout.expandable_child_item, parent, false);
		((TextView) view.findViewById(R.id.textView)).setText(children[groupPosition][childPosition]);
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
