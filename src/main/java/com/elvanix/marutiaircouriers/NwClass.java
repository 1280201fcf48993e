/*
 * Adapts a list of header strings and a map from each header to its child strings for an
 * expandable list. Group and child lookups both go through headers, so the map's keys must be the
 * header texts. Both view methods reuse a recycled TextView through label and restyle it fully,
 * since the same view may last have shown a group or a child.
 */
package com.elvanix.marutiaircouriers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of a centre's ROs: one group per header, and under it the header's lines. A
 * child string holds several lines joined with "~", as NwRoDetail builds it.
 */
public class NwClass extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> headers;
    private final HashMap<String, List<String>> children;

    public NwClass(Context context, List<String> headers, HashMap<String, List<String>> children) {
        this.context = context;
        this.headers = headers;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // children must hold a list for every header, because get returns null for a missing key.
        // Repeated headers share one child list.
        return children.get(headers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds returns false.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = label(convertView);
        view.setText((String) getGroup(groupPosition));
        view.setTypeface(null, Typeface.BOLD);
        view.setTextColor(Color.parseColor("#2E3092"));
        view.setPadding(60, 16, 16, 16);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = label(convertView);
        // Each "~" in a child string becomes a line break, so one child shows several lines in a
        // single TextView.
        view.setText(((String) getChild(groupPosition, childPosition)).replace("~", "\n"));
        view.setTypeface(null, Typeface.NORMAL);
        view.setTextColor(Color.BLACK);
        // Children start 80 px in against the header's 60 px, so they appear indented under it.
        view.setPadding(80, 8, 16, 8);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false makes children unselectable, so taps on them do nothing.
        return false;
    }

    private TextView label(View convertView) {
        // A recycled view that is not a TextView is dropped and a new TextView is created.
        return convertView instanceof TextView ? (TextView) convertView : new TextView(context);
    }
}
