/*
 * Holds the title TextView of a section header row, looked up once so that MainRecyclerViewAdapter
 * can set each header's text when binding.
 */
package com.bribevo.oceannet.main;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribevo.oceannet.R;

public class MainHeaderRecyclerViewHolder extends RecyclerView.ViewHolder {

    public final TextView title;

    public MainHeaderRecyclerViewHolder(View view) {
        super(view);
        title = (TextView) view.findViewById(R.id.titleTextView);
    }
}
