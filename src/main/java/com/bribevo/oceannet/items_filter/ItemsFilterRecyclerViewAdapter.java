/*
 * Shows one expandable row per filter category, with each row's title, clear button, search button
 * and inner list of chosen values driven by the FilterSpecifier at that position. The adapter
 * keeps one value list per category, and each row's inner list shows the list that matches its
 * category. Clearing a row swaps in a new empty list and rebinds every row. Searching hands the
 * row's position, category and typed text to the listener. Tapping a row's container toggles its
 * key in expandedPositions, and each bind reads that set to size the container and inner list. The
 * setters swap lists without notifying, so the caller must trigger a rebind.
 */
package com.bribevo.oceannet.items_filter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bribevo.oceannet.R;

import java.util.ArrayList;

import modals.Brand;
import modals.Country;
import modals.Fabric;
import modals.FilterSpecifier;
import modals.IndexPath;
import modals.Item;
import modals.MaterialDepartment;
import modals.MaterialType;
import modals.Season;
import modals.Supplier;

class ItemsFilterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows follow this list's order and count; the list is kept by reference, so changing it
     * outside the adapter changes the rows on the next rebind.
     */
    private ArrayList<FilterSpecifier> mFilterSpecifiers;
    private Context mContext;
    private ItemsFilterViewsClickListener mItemsFilterViewsClickListener;

    /**
     * Each category list starts empty, so binding works before any setter is called.
     */
    private ArrayList<Item> items;
    private ArrayList<Season> seasons;
    private ArrayList<MaterialDepartment> departments;
    private ArrayList<Country> countries;
    private ArrayList<Brand> brands;
    private ArrayList<Fabric> fabrics;
    private ArrayList<MaterialType> types;
    private ArrayList<Supplier> suppliers;
    private ArrayList<Integer> years;
    private ArrayList<String> computerNumbers;

    /**
     * Keys are built fresh on every bind, so contains and remove only match if IndexPath compares
     * by value.
     */
    private ArrayList<IndexPath> expandedPositions;

    ItemsFilterRecyclerViewAdapter(ArrayList<FilterSpecifier> filterSpecifiers, Context context, ItemsFilterViewsClickListener listener) {
        mFilterSpecifiers = filterSpecifiers;
        mContext = context;
        mItemsFilterViewsClickListener = listener;
        items = new ArrayList<>();
        seasons = new ArrayList<>();
        departments = new ArrayList<>();
        countries = new ArrayList<>();
        brands = new ArrayList<>();
        fabrics = new ArrayList<>();
        types = new ArrayList<>();
        suppliers = new ArrayList<>();
        years = new ArrayList<>();
        computerNumbers = new ArrayList<>();
        expandedPositions = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout and viewType is ignored; rows differ only through what
        // onBindViewHolder sets.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_holder_items_filter, parent, false);
        return new ItemsFilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final ItemsFilterViewHolder itemsFilterViewHolder = (ItemsFilterViewHolder) holder;
        final FilterSpecifier filterSpecifier = mFilterSpecifiers.get(position);
        itemsFilterViewHolder.setFilterSpecifier(filterSpecifier);

        // A specifier matching none of these branches leaves the title as the recycled view had
        // it; country shows the origin title.
        if (filterSpecifier == FilterSpecifier.item) {
            itemsFilterViewHolder.getTitleTextView().setText(R.string.item_title);
        } else if (filterSpecifier == FilterSpecifier.season) {
            itemsFilterViewHolder.getTitleTextView().setText(R.string.season_title);
        } else if (filterSpecifier == FilterSpecifier.department) {
            itemsFilterViewHolder.getTitleTextView().setText(R.string.department_title);
        } else if (filterSpecifier == FilterSpecifier.country) {
            itemsFilterViewHolder.getTitleTextView().setText(R.string.origin_title);
        } else if (filterSpecifier == FilterSpecifier.brand) {
            itemsFilterViewHolder.getTitleTextView().setText(R.string.brand_title);
        } else if (filterSpecifier == FilterSpecifier.fabric) {
            itemsFilterViewHolder.getTitleTextView().setText(R.string.fabric_title);
        } else if (filterSpecifier == FilterSpecifier.itemType) {
            itemsFilterViewHolder.getTitleTextView().setText(R.string.type_title);
        } else if (filterSpecifier == FilterSpecifier.supplier) {
            itemsFilterViewHolder.getTitleTextView().setText(R.string.supplier_title);
        } else if (filterSpecifier == FilterSpecifier.year) {
            itemsFilterViewHolder.getTitleTextView().setText(R.string.year_title);
        } else if (filterSpecifier == FilterSpecifier.showArea) {
            itemsFilterViewHolder.getTitleTextView().setText(R.string.show_area_title);
        } else if (filterSpecifier == FilterSpecifier.itemsList) {
            itemsFilterViewHolder.getTitleTextView().setText(R.string.items_list_title);
        }

        // The list reference is replaced rather than emptied in place, so a list passed to a
        // setter or taken from a getter keeps its values. showArea and itemsList share
        // computerNumbers, so clearing either row empties both.
        itemsFilterViewHolder.getClearButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterSpecifier == FilterSpecifier.item) {
                    items = new ArrayList<Item>();
                } else if (filterSpecifier == FilterSpecifier.season) {
                    seasons = new ArrayList<Season>();
                } else if (filterSpecifier == FilterSpecifier.department) {
                    departments = new ArrayList<MaterialDepartment>();
                } else if (filterSpecifier == FilterSpecifier.country) {
                    countries = new ArrayList<Country>();
                } else if (filterSpecifier == FilterSpecifier.brand) {
                    brands = new ArrayList<Brand>();
                } else if (filterSpecifier == FilterSpecifier.fabric) {
                    fabrics = new ArrayList<Fabric>();
                } else if (filterSpecifier == FilterSpecifier.itemType) {
                    types = new ArrayList<MaterialType>();
                } else if (filterSpecifier == FilterSpecifier.supplier) {
                    suppliers = new ArrayList<Supplier>();
                } else if (filterSpecifier == FilterSpecifier.year) {
                    years = new ArrayList<Integer>();
                } else if (filterSpecifier == FilterSpecifier.showArea || filterSpecifier == FilterSpecifier.itemsList) {
                    computerNumbers = new ArrayList<String>();
                }

                // Rebinds every row so the inner list adapter and the heights are rebuilt from the
                // new empty list.
                notifyDataSetChanged();
            }
        });

        itemsFilterViewHolder.getSearchButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time, and the keyword is the raw edit
                // text, which may be empty; the adapter does no searching itself.
                mItemsFilterViewsClickListener.didClickSearchButton(position, filterSpecifier, itemsFilterViewHolder.getSearchEditText().getText().toString());
            }
        });

        // set up list adapter
        ArrayList listItems;
        // Uses the same category-to-list mapping as the clear button; the raw type is needed
        // because the lists hold different element types, and the final else keeps listItems
        // assigned.
        if (filterSpecifier == FilterSpecifier.item) {
            listItems = items;
        } else if (filterSpecifier == FilterSpecifier.season) {
            listItems = seasons;
        } else if (filterSpecifier == FilterSpecifier.department) {
            listItems = departments;
        } else if (filterSpecifier == FilterSpecifier.country) {
            listItems = countries;
        } else if (filterSpecifier == FilterSpecifier.brand) {
            listItems = brands;
        } else if (filterSpecifier == FilterSpecifier.fabric) {
            listItems = fabrics;
        } else if (filterSpecifier == FilterSpecifier.itemType) {
            listItems = types;
        } else if (filterSpecifier == FilterSpecifier.supplier) {
            listItems = suppliers;
        } else if (filterSpecifier == FilterSpecifier.year) {
            listItems = years;
        } else if (filterSpecifier == FilterSpecifier.itemsList || filterSpecifier == FilterSpecifier.showArea) {
            listItems = computerNumbers;
        } else {
            listItems = computerNumbers;
        }

        // A new inner adapter is built on every bind and wraps the live list, not a copy.
        final ItemsFilterListAdapter listAdapter = new ItemsFilterListAdapter(mContext, listItems, filterSpecifier);
        itemsFilterViewHolder.getListView().setAdapter(listAdapter);

        // Turns 40 dp into pixels with integer math: at 480 dpi, 480 * 40 / 160 = 120 px; at 420
        // dpi, 16800 / 160 truncates to 105 px.
        int cellHeight = mContext.getResources().getDisplayMetrics().densityDpi * 40 / DisplayMetrics.DENSITY_DEFAULT;
        int listHeight = cellHeight * listItems.size();

        ViewGroup.LayoutParams containerLp = itemsFilterViewHolder.getContainer().getLayoutParams();

        IndexPath indexPath = new IndexPath(0, position);
        // A collapsed row is exactly one cell tall, and an expanded row wraps to fit its inner
        // list.
        if (expandedPositions.contains(indexPath)) {
            containerLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            containerLp.height = cellHeight;
        }

        itemsFilterViewHolder.getContainer().setLayoutParams(containerLp);
        itemsFilterViewHolder.getContainer().requestLayout();

        ViewGroup.LayoutParams listLp = itemsFilterViewHolder.getListView().getLayoutParams();

        // Collapsed rows keep a list height of 0, so the inner list takes no space.
        int containerHeight = 0;
        if (expandedPositions.contains(indexPath)) {
            // Rows are assumed to be one cell tall. With 3 rows of 120 px and a 2 px divider this
            // is 360 + 2 * 2 = 364, and an empty list has no divider.
            containerHeight = listHeight + itemsFilterViewHolder.getListView().getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0);
        }

        listLp.height = containerHeight;
        itemsFilterViewHolder.getListView().setLayoutParams(listLp);
        itemsFilterViewHolder.getListView().requestLayout();

        // The captured indexPath is this bind's key; toggling it and rebinding every row makes the
        // next bind recompute both heights.
        itemsFilterViewHolder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandedPositions.contains(indexPath)) {
                    expandedPositions.remove(indexPath);
                } else {
                    expandedPositions.add(indexPath);
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per specifier, so the row count changes only when the specifier list does.
        return mFilterSpecifiers.size();
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    /**
     * Like every setter here, this swaps the reference without notifying, so rows show the new
     * list only after a rebind such as notifyDataSetChanged.
     */
    public void setItems(ArrayList<Item> items) {
        this.items = items;
    }

    ArrayList<Season> getSeasons() {
        return seasons;
    }

    void setSeasons(ArrayList<Season> seasons) {
        this.seasons = seasons;
    }

    ArrayList<MaterialDepartment> getDepartments() {
        return departments;
    }

    void setDepartments(ArrayList<MaterialDepartment> departments) {
        this.departments = departments;
    }

    ArrayList<Country> getCountries() {
        return countries;
    }

    void setCountries(ArrayList<Country> countries) {
        this.countries = countries;
    }

    ArrayList<Brand> getBrands() {
        return brands;
    }

    void setBrands(ArrayList<Brand> brands) {
        this.brands = brands;
    }

    ArrayList<Fabric> getFabrics() {
        return fabrics;
    }

    void setFabrics(ArrayList<Fabric> fabrics) {
        this.fabrics = fabrics;
    }

    ArrayList<MaterialType> getTypes() {
        return types;
    }

    void setTypes(ArrayList<MaterialType> types) {
        this.types = types;
    }

    ArrayList<Supplier> getSuppliers() {
        return suppliers;
    }

    void setSuppliers(ArrayList<Supplier> suppliers) {
        this.suppliers = suppliers;
    }

    ArrayList<Integer> getYears() {
        return years;
    }

    void setYears(ArrayList<Integer> years) {
        this.years = years;
    }

    /**
     * This one list backs both the showArea and the itemsList rows.
     */
    ArrayList<String> getComputerNumbers() {
        return computerNumbers;
    }

    void setComputerNumbers(ArrayList<String> computerNumbers) {
        this.computerNumbers = computerNumbers;
    }

    /**
     * Returns the live set, so adding or removing keys changes which rows are expanded on the next
     * bind.
     */
    ArrayList<IndexPath> getExpandedPositions() {
        return expandedPositions;
    }

    /**
     * Called only from a row's search button.
     */
    interface ItemsFilterViewsClickListener {
        void didClickSearchButton(int position, FilterSpecifier filterSpecifier, String keyword);
    }
}
