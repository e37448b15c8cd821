/*
 * Fills a grid RecyclerView with a flat list of menu items mixed with section header rows.
 * setSections turns each Section's firstPosition, an index in the flat list, into a
 * sectionedPosition, a row in the grid. It stores each Section in mSections keyed by that row, and
 * the other methods convert between the two numberings by counting headers. The constructor makes
 * header rows span the full grid width, and item views get the caller's click listener so that
 * taps reach the caller.
 */
package com.bribevo.oceannet.main;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import modals.OCNMenuItem;

public class MainRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header rows use view type 0. Item rows use their flat index plus one, so each tile has its
     * own view type and none clashes with headers.
     */
    private static final int SECTION_TYPE = 0;

    private final Context mContext;
    private final View.OnClickListener mOnClickListener;
    private ArrayList<OCNMenuItem> mArray;

    /**
     * Keyed by sectionedPosition, so looking up a grid row tells whether that row is a header.
     */
    private SparseArray<Section> mSections = new SparseArray<>();

    public MainRecyclerViewAdapter(Context context, final RecyclerView recyclerView, ArrayList<OCNMenuItem> array, View.OnClickListener listener) {
        mContext = context;
        mArray = array;
        mOnClickListener = listener;

        final GridLayoutManager layoutManager = (GridLayoutManager) (recyclerView.getLayoutManager());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take every span so that each group starts on a new row; tiles take one
                // span each.
                return isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.header_main, parent, false);
            return new MainHeaderRecyclerViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_main, parent, false);
            view.setOnClickListener(mOnClickListener);
            return new MainItemRecyclerViewHolder(mContext, view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            MainHeaderRecyclerViewHolder h = (MainHeaderRecyclerViewHolder) holder;
            h.title.setText(mSections.get(position).title);
        } else {
            int itemPosition = sectionedPositionToPosition(position);
            OCNMenuItem data = mArray.get(itemPosition);
            MainItemRecyclerViewHolder h = (MainItemRecyclerViewHolder) holder;
            h.title.setText(data.name);
            h.imageView.setImageResource(data.iconImageID);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : (sectionedPositionToPosition(position) + 1);
    }

    /**
     * Sets the sections and notifies the dataset has changed
     */
    public void setSections(Section[] sections) {
        mSections.clear();

        // The running offset below needs sections sorted by firstPosition, because each header
        // shifts only the rows after it.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return (o.firstPosition == o1.firstPosition)
                        ? 0
                        : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
            }
        });

        int offset = 0; // offset positions for the headers we're adding
        for (Section section : sections) {
            // Example: firstPositions 0, 3 and 5 become rows 0, 4 and 7.
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            // Counts the sections that start at or before this flat index. With firstPositions 0,
            // 3 and 5, index 3 maps to 3 + 2 = 5.
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    public int sectionedPositionToPosition(int sectionedPosition) {
        // Header rows have no flat index, so -1 is returned.
        if (isSectionHeaderPosition(sectionedPosition)) {
            return -1;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            // Subtracts one for each header at or above this row. With headers at rows 0, 4 and 7,
            // row 5 maps to 5 - 2 = 3.
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    public boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by section index, which keeps them apart
        // from item ids, since those are the flat indexes.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : sectionedPositionToPosition(position);
    }

    @Override
    public int getItemCount() {
        return mArray.size() + mSections.size();
    }

    /**
     * firstPosition is an index in the flat item list. sectionedPosition is the grid row and is
     * filled in by setSections.
     */
    public static class Section {
        int firstPosition;
        int sectionedPosition;
        CharSequence title;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }

        public CharSequence getTitle() {
            return title;
        }
    }
}
