/*
 * Binds each best-seller material to a list row and reports taps back as adapter positions. A row
 * tap goes to onItemClick and an image tap goes to onImageViewClick. Amounts are formatted with
 * the currency format from AppController's database config.
 */
package com.bribevo.oceannet.best_sellers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.Locale;

import tools.AppController;

class BestSellersResultsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Both callbacks receive the row's adapter position at tap time, which the receiver uses to
     * index into its own list.
     */
    public interface OnClickListener {
        void onItemClick(int position);
        void onImageViewClick(int position);
    }

    private final Context mContext;
    private ArrayList<BestSellerMaterial> reportArray;
    private final OnClickListener onClickListener;

    BestSellersResultsRecyclerViewAdapter(Context context, ArrayList<BestSellerMaterial> reportArray, final OnClickListener onClickListener) {
        mContext = context;
        this.onClickListener = onClickListener;
        this.reportArray = reportArray;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_holder_best_sellers_results, parent, false);
        final BestSellersResultsViewHolder viewHolder = new BestSellersResultsViewHolder(view);
        // Set once per created row; getAdapterPosition is read at tap time, so a reused row
        // reports the item it is currently bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onItemClick(viewHolder.getAdapterPosition());
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        BestSellerMaterial material = reportArray.get(position);

        // Read on every bind and used as the format string for both sale cost and sale value.
        String currencyFormat = AppController.getInstance().getDbConfig().getCurrency().getFractionDigitsFormat();

        BestSellersResultsViewHolder viewHolder = (BestSellersResultsViewHolder) holder;

        // Row at position 0 in a list of 25 shows "1", the localized "of" word, then "25".
        viewHolder.getPositionTextView().setText(String.format(Locale.getDefault(), "%d", position + 1) + " " + mContext.getString(R.string.of) + " " + String.format(Locale.getDefault(), "%d", reportArray.size()));

        viewHolder.getItemNameTextView().setText(material.getComputerNo() + " - " + material.getBrand().getLocalizedName() + " - " + material.getModelNo());

        viewHolder.getSaleQtyTextView().setText(String.format(Locale.getDefault(), "%d", material.getSaleQty()));

        viewHolder.getSaleCostTextView().setText(String.format(Locale.getDefault(), currencyFormat, material.getSaleCost()));

        viewHolder.getSaleValueTextView().setText(String.format(Locale.getDefault(), currencyFormat, material.getSaleValue()));

        viewHolder.getStockQtyTextView().setText(String.format(Locale.getDefault(), "%d", material.getStockQty()));

        // Reattached on every bind; the position is again read at tap time through the holder.
        viewHolder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onImageViewClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return reportArray.size();
    }
}
