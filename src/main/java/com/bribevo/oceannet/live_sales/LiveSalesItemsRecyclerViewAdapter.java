/*
 * Binds each BillMaterial of the list it was given to a view_holder_live_sales_items row: computer
 * number with name, brand, quantity and three amounts. It forwards taps on the row's picture to
 * the OnClickListener by position. It reads the list on every call, so it shows what the list
 * holds at bind time. The picture itself is set by the activity.
 */
package com.bribevo.oceannet.live_sales;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Locale;

import modals.BillMaterial;

class LiveSalesItemsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context mContext;
    private OnClickListener onClickListener;
    private ArrayList<BillMaterial> materialsArray;

    LiveSalesItemsRecyclerViewAdapter(Context context, ArrayList<BillMaterial> arr, OnClickListener listener)
    {
        mContext = context;
        materialsArray = arr;
        onClickListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        View customView = LayoutInflater.from(mContext).inflate(R.layout.view_holder_live_sales_items, parent, false);

        return new LiveSalesItemsViewHolder(customView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position)
    {
        BillMaterial m = materialsArray.get(position);

        LiveSalesItemsViewHolder myHolder = (LiveSalesItemsViewHolder) holder;

        myHolder.getItemNameTextView().setText(m.getComputerNo() + " - " + m.getLocalizedName());
        myHolder.getBrandTextView().setText(m.getBrand().getLocalizedName());
        myHolder.getQtyTextView().setText(Integer.toString(m.getQty()));
        // The three amounts use three decimals in the default locale, so 12.5 shows as 12.500, or
        // as 12,500 where the comma is the decimal separator.
        myHolder.getTotalTextView().setText(String.format(Locale.getDefault(),"%.3f",m.getPrice()));
        myHolder.getDiscountTextView().setText(String.format(Locale.getDefault(),"%.3f", m.getDiscount()));
        myHolder.getFinalTextView().setText(String.format(Locale.getDefault(),"%.3f", m.getTotalValue()));



        // A fresh listener is set on every bind and captures this bind's position; with a null
        // listener a tap does nothing.
        myHolder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null)
                {
                    onClickListener.onImageViewClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return materialsArray.size();
    }

    /**
     * This adapter only ever calls onImageViewClick; onItemClick is declared for implementers but
     * not invoked here.
     */
    public interface OnClickListener
    {
        void onItemClick(int position);
        void onImageViewClick(int position);
    }
}
