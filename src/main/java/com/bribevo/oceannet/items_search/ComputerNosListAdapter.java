/*
 * Lists computer numbers as plain text rows in a ListView and hands a tapped row's string to a
 * listener. Recycled views are reused, and each bind sets a new click handler so a reused view
 * reports its current row. getItem always returns null, so callers must read from their own list.
 */
package com.bribevo.oceannet.items_search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribevo.oceannet.R;

import java.util.ArrayList;

public class ComputerNosListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference; changes show after notifyDataSetChanged.
     */
    private ArrayList<String> computerNosList;
    private OnItemClickListener onItemClickListener;

    public ComputerNosListAdapter(Context context, ArrayList<String> list, OnItemClickListener listener) {
        mContext = context;
        computerNosList = list;
        onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return computerNosList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast below requires the root of header_title to be a TextView, and a null parent
            // means the root's layout attributes are not applied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.header_title, null);
        }
        final String computerNo = computerNosList.get(position);
        ((TextView) convertView).setText(computerNo);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.didSelectComputerNo(computerNo);
                }
            }
        });
        return convertView;
    }

    public interface OnItemClickListener {
        void didSelectComputerNo(String computerNo);
    }
}
