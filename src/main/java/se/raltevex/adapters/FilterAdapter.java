/*
 * Adapts a list of Items, such as Region, for a Spinner. getView and getDropDownView share bind,
 * which inflates or reuses one TextView per row and writes the item's name into it. getItemId
 * returns the item's own id, not its position, so a selection maps straight to an id. setItems
 * swaps in a whole new list and tells the spinner to redraw.
 */
package se.raltevex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import se.raltevex.dao.Item;

/**
 * Spinner adapter over Items: each row shows the item's name, and the row id is the item's id.
 */
public class FilterAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Starts empty, so getCount is 0 before setItems. setItems stores the given list itself, so
     * later changes to that list show here.
     */
    private List<? extends Item> mItems = new ArrayList<Item>();

    public FilterAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(List<? extends Item> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Item getItem(int position) {
        return mItems.get(position);
    }

    /**
     * The spinner asks for the id of its selection even when the list is empty.
     */
    @Override
    public long getItemId(int position) {
        // With two items, for example, position 2 gives INVALID_ROW_ID instead of an
        // IndexOutOfBoundsException.
        return position < mItems.size() ? mItems.get(position).getId() : AdapterView.INVALID_ROW_ID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // The cast holds because both android.R spinner layouts used here have a TextView as their
        // root.
        TextView view = (TextView) (convertView == null ? mInflater.inflate(layout, parent, false) : convertView);
        view.setText(getItem(position).getName());
        return view;
    }
}
