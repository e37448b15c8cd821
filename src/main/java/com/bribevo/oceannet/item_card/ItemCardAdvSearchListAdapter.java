/*
 * Shows computer numbers as centred text rows and reports the tapped row's position and number to
 * a listener that its owner supplies.
 */
package com.bribevo.oceannet.item_card;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ItemCardAdvSearchListAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void didSelectItem(int position, String computerNumber);
    }

    private Context mContext;
    private ArrayList<String> computerNumbers;
    private OnItemClickListener onItemClickListener;

    /**
     * Stores the given list reference, which must not be null because getCount reads its size.
     */
    public ItemCardAdvSearchListAdapter(Context c, ArrayList<String> computerNumbers, OnItemClickListener onItemClickListener) {
        mContext = c;
        this.computerNumbers = computerNumbers;
        this.onItemClickListener = onItemClickListener;

    }

    public int getCount() {
        return computerNumbers.size();
    }

    public Object getItem(int position) {
        return computerNumbers.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a new TextView on every call instead of reusing convertView, and gives it a click
     * listener bound to this row's position; with a null listener, taps do nothing.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        TextView textView = new TextView(mContext);
        textView.setPadding(20, 20, 20, 20);
        textView.setGravity(Gravity.CENTER);
        textView.setText(computerNumbers.get(position));

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) onItemClickListener.didSelectItem(position, computerNumbers.get(position));
            }
        });

        return textView;
    }

}
