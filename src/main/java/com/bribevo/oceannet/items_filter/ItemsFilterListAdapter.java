/*
 * Shows a list of filter values of one kind as single-line rows. The FilterSpecifier given at
 * construction decides how each row is read. getView casts the row to that specifier's type and
 * shows its localized name, a year as a number, or a plain string for the computer-number kinds.
 */
package com.bribevo.oceannet.items_filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Locale;

import modals.Brand;
import modals.Country;
import modals.Fabric;
import modals.FilterSpecifier;
import modals.Item;
import modals.MaterialDepartment;
import modals.MaterialType;
import modals.Season;
import modals.Supplier;

class ItemsFilterListAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Raw list: only filterSpecifier fixes its element type, so the two must agree or the cast in
     * getView fails.
     */
    private ArrayList rowsArray;
    private FilterSpecifier filterSpecifier;

    ItemsFilterListAdapter(Context context, ArrayList rows, FilterSpecifier fs) {
        mContext = context;
        rowsArray = rows;
        filterSpecifier = fs;
    }

    @Override
    public int getCount() {
        // One row per stored value.
        return rowsArray.size();
    }

    @Override
    public Object getItem(int position) {
       return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one and inflates header_title only otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.header_title, parent, false);
        }

        TextView titleTextView = convertView.findViewById(R.id.titleTextView);
        // The color is set on every call, so reused rows get it too.
        titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_btn));

        if (filterSpecifier == FilterSpecifier.item) {
            Item item = (Item)rowsArray.get(position);
            titleTextView.setText(item.getLocalizedName());
        } else if (filterSpecifier == FilterSpecifier.season) {
            Season season = (Season)rowsArray.get(position);
            titleTextView.setText(season.getLocalizedName());
        } else if (filterSpecifier == FilterSpecifier.department) {
            MaterialDepartment department = (MaterialDepartment)rowsArray.get(position);
            titleTextView.setText(department.getLocalizedName());
        } else if (filterSpecifier == FilterSpecifier.country) {
            Country country = (Country)rowsArray.get(position);
            titleTextView.setText(country.getLocalizedName());
        } else if (filterSpecifier == FilterSpecifier.brand) {
            Brand brand = (Brand)rowsArray.get(position);
            titleTextView.setText(brand.getLocalizedName());
        } else if (filterSpecifier == FilterSpecifier.fabric) {
            Fabric fabric = (Fabric)rowsArray.get(position);
            titleTextView.setText(fabric.getLocalizedName());
        } else if (filterSpecifier == FilterSpecifier.itemType) {
            MaterialType type = (MaterialType)rowsArray.get(position);
            titleTextView.setText(type.getLocalizedName());
        } else if (filterSpecifier == FilterSpecifier.supplier) {
            Supplier supplier = (Supplier)rowsArray.get(position);
            titleTextView.setText(supplier.getLocalizedName());
        } else if (filterSpecifier == FilterSpecifier.year) {
            // Years are stored as Integer and unboxed here; formatting with the default locale
            // lets the digits follow the current locale.
            int year = (Integer)rowsArray.get(position);
            titleTextView.setText(String.format(Locale.getDefault(), "%d", year));
        } else if (filterSpecifier == FilterSpecifier.itemsList || filterSpecifier == FilterSpecifier.showArea) {
            // Both of these kinds hold plain strings, which are shown as they are.
            titleTextView.setText((String)rowsArray.get(position));
        }

        return convertView;
    }
}
