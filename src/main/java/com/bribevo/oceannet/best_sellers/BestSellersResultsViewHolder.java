/*
 * Caches a best-seller row's text views and image view once, when the row is created, so each bind
 * reuses them instead of searching the layout again. The adapter fills these views through the
 * getters, and the activity's recycle and image callbacks reach the image view.
 */
package com.bribevo.oceannet.best_sellers;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribevo.oceannet.R;

public class BestSellersResultsViewHolder extends RecyclerView.ViewHolder {
    private TextView positionTextView;
    private TextView itemNameTextView;
    private TextView saleQtyTextView;
    private TextView saleValueTextView;
    private TextView saleCostTextView;
    private TextView stockQtyTextView;
    private ImageView imageView;

    /**
     * Each lookup expects an id in the inflated row layout; a missing id leaves that field null.
     */
    BestSellersResultsViewHolder(View itemView) {
        super(itemView);

        positionTextView = itemView.findViewById(R.id.positionTextView);
        itemNameTextView = itemView.findViewById(R.id.itemNameTextView);
        saleQtyTextView = itemView.findViewById(R.id.saleQtyTextView);
        saleValueTextView = itemView.findViewById(R.id.saleValueTextView);
        saleCostTextView = itemView.findViewById(R.id.saleCostTextView);
        stockQtyTextView = itemView.findViewById(R.id.stockQtyTextView);
        imageView = itemView.findViewById(R.id.imageView);
    }

    TextView getPositionTextView() {
        return positionTextView;
    }

    TextView getItemNameTextView() {
        return itemNameTextView;
    }

    TextView getSaleQtyTextView() {
        return saleQtyTextView;
    }

    TextView getSaleValueTextView() {
        return saleValueTextView;
    }

    TextView getSaleCostTextView() {
        return saleCostTextView;
    }

    TextView getStockQtyTextView() {
        return stockQtyTextView;
    }

    /**
     * This getter is public and the others are package-private; the activity uses it to reset
     * recycled rows to the placeholder.
     */
    public ImageView getImageView() {
        return imageView;
    }
}
