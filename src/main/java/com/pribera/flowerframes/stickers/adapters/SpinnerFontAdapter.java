/*
 * Supplies spinner rows that show each font name drawn in its own typeface, pairing the name list
 * and the typeface list by position.
 */
package com.pribera.flowerframes.stickers.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pribera.flowerframes.stickers.R;

import java.util.ArrayList;

public class SpinnerFontAdapter extends ArrayAdapter<String> {

    private ArrayList<String> mData;
    private Context mContext;
    /**
     * Typefaces in the same order as the names; it must have an entry for every name position or
     * get throws IndexOutOfBoundsException.
     */
    ArrayList<Typeface> listTypeface;

    public SpinnerFontAdapter(Context context, int resource, int textViewResourceId, ArrayList<String> objects, ArrayList<Typeface> listTypeface) {
        super(context, resource, textViewResourceId, objects);
        this.mContext = context;
        mData = objects;
        this.listTypeface = listTypeface;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position);
    }

    /**
     * Inflates a new row on every call, for both the closed spinner and its drop-down, so no view
     * is reused. The layout is inflated without a parent.
     */
    View getCustomView(int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.item_spinner_font, null);
        TextView tvName = row.findViewById(R.id.tvFontName);
        tvName.setText(mData.get(position));
        tvName.setTypeface(listTypeface.get(position));
        return row;
    }
}
