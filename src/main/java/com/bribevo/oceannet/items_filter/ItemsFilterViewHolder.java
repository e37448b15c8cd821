/*
 * Holds the views of one filter card, looked up once when the holder is made. Getters hand them
 * out so binding code can fill and wire them without searching the layout again. It also keeps the
 * filter kind passed in through setFilterSpecifier.
 */
package com.bribevo.oceannet.items_filter;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribevo.oceannet.R;

import modals.FilterSpecifier;

/**
 * One filter card: a title, a search box with its search and clear buttons, and the list of picked
 * values. The container wraps them all; the adapter sets its height to expand or collapse the card.
 */
class ItemsFilterViewHolder extends RecyclerView.ViewHolder {
    /**
     * Null until setFilterSpecifier is called; each later call replaces it.
     */
    private FilterSpecifier filterSpecifier;
    private View container;
    private TextView titleTextView;
    private EditText searchEditText;
    private View searchButton;
    private View clearButton;
    private ListView listView;

    ItemsFilterViewHolder(View itemView) {
        super(itemView);

        // Every lookup goes through the card's root view, so each holder sees only its own card.
        container = itemView.findViewById(R.id.container);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        searchEditText = itemView.findViewById(R.id.searchEditText);
        searchButton = itemView.findViewById(R.id.searchButton);
        clearButton = itemView.findViewById(R.id.clearButton);
        listView = itemView.findViewById(R.id.listView);
    }

    void setFilterSpecifier(FilterSpecifier filterSpecifier) {
        this.filterSpecifier = filterSpecifier;
    }

    View getContainer() {
        return container;
    }

    TextView getTitleTextView() {
        return titleTextView;
    }

    EditText getSearchEditText() {
        return searchEditText;
    }

    View getSearchButton() {
        return searchButton;
    }

    View getClearButton() {
        return clearButton;
    }

    ListView getListView() {
        return listView;
    }
}
