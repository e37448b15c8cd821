/*
 * Backs a list of news lines with the row_title_value layout. Each row's title is the line's text,
 * and its value is the start and end dates, one per line. The listener passed in gets the tapped
 * row's position, which the caller can look up with getItem.
 */
package com.bribevo.oceannet.news_ticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bribevo.oceannet.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * List adapter for the news ticker lines: each row shows a line's text with its start and end, and a
 * tap reports the row's position to the listener.
 */
public class NewsTickerEListAdapter extends BaseAdapter {

    public interface OnNewsTickerRowClick {
        void onClick(int row);
    }

    private Context mContext;
    private ArrayList<NewsLine> newsLines;
    private OnNewsTickerRowClick onNewsTickerRowClick;

    public NewsTickerEListAdapter(Context c, ArrayList<NewsLine> newsLines, OnNewsTickerRowClick onNewsTickerRowClick) {
        mContext = c;
        this.newsLines = newsLines;
        this.onNewsTickerRowClick = onNewsTickerRowClick;
    }

    public int getCount() {
        return newsLines.size();
    }

    public Object getItem(int position) {
        return newsLines.get(position);
    }

    /**
     * Ids are positions, so they change whenever a line is added or removed before a row.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as given. Every field below is set again, so no text from the
        // previous line survives.
        View view = convertView == null ? LayoutInflater.from(mContext).inflate(R.layout.row_title_value, parent, false) : convertView;
        NewsLine newsLine = newsLines.get(position);

        // Locale.ENGLISH keeps ASCII digits under any app language, as on the edit screen.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        ((TextView) view.findViewById(R.id.titleTextView)).setText(newsLine.getText());
        ((TextView) view.findViewById(R.id.valueTextView)).setText(dateFormat.format(newsLine.getStartDate()) + "\n" + dateFormat.format(newsLine.getEndDate()));

        // The listener is set again on each bind, so a recycled row reports its current position
        // and not the one it was first made for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewsTickerRowClick.onClick(position);
            }
        });

        return view;
    }

}
