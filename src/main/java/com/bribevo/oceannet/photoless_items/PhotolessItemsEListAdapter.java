/*
 * Shows a list of materials as a single expandable group, with one header row giving the material
 * count and one child row per material showing its computer number, item, year, model number,
 * brand and season. The adapter reads the list it was given directly, so child positions are
 * indices into that list. Tapping a row records its position as the selection, tells the listener
 * which material was chosen, and redraws the list so that only that row is highlighted.
 */
package com.bribevo.oceannet.photoless_items;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Locale;

import modals.Material;

class PhotolessItemsEListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private ArrayList<Material> materials;
    private OnItemClickListener onItemClickListener;
    /**
     * Position of the highlighted row, kept as decimal text, or null before any tap; each
     * getChildView call parses it back to compare it with its own child position.
     */
    private String selectedPosition;

    interface OnItemClickListener {
        void didSelectItem(int position, Material material);
    }

    PhotolessItemsEListAdapter(Context context, ArrayList<Material> materials, OnItemClickListener onItemClickListener) {
        mContext = context;
        this.materials = materials;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group reports the whole list as its children, which gives each material one row
        // only because getGroupCount returns 1.
        return materials.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // Reuses a recycled row view when the list offers one, and inflates the row layout only
        // otherwise.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_photoless_items, parent, false);

        // Recycled rows may carry another position's highlight, so the background is set on both
        // branches for every bind.
        if (selectedPosition != null && Integer.parseInt(selectedPosition) == childPosition)
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.orange10));
        else
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

        TextView computerNoTextView = convertView.findViewById(R.id.computerNoTextView);
        TextView itemTextView = convertView.findViewById(R.id.itemTextView);
        TextView yearTextView = convertView.findViewById(R.id.yearTextView);
        TextView modelNoTextView = convertView.findViewById(R.id.modelNoTextView);
        TextView brandTextView = convertView.findViewById(R.id.brandTextView);
        TextView seasonTextView = convertView.findViewById(R.id.seasonTextView);

        final Material material = materials.get(childPosition);
        computerNoTextView.setText(material.getComputerNo());
        itemTextView.setText(material.getItem().getLocalizedName());
        // The year is formatted with the default locale, so its digits follow the device locale.
        yearTextView.setText(String.format(Locale.getDefault(), "%d", material.getYear()));
        modelNoTextView.setText(material.getModelNo());
        brandTextView.setText(material.getBrand().getLocalizedName());
        seasonTextView.setText(material.getSeason().getLocalizedName());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener a tap does nothing, not even the highlight. Otherwise the
                // selection is stored before the callback, and notifyDataSetChanged reruns
                // getChildView for the visible rows so the old highlight is cleared and the new
                // one drawn.
                if (onItemClickListener != null) {
                    selectedPosition = Integer.toString(childPosition);
                    onItemClickListener.didSelectItem(childPosition, material);
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupCount() {
        // Only one group exists, the header built by getGroupView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.header_title, parent, false);

        TextView titleTextView = convertView.findViewById(R.id.titleTextView);

        // The header text is the localized label followed directly by the count, with no separator
        // added; for example, 12 materials give the label immediately followed by 12.
        titleTextView.setText(mContext.getString(R.string.number_of_items) + String.format(Locale.getDefault(),"%d", materials.size()));

        convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.green700));
        titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
