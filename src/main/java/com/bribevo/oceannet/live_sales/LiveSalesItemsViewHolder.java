/*
 * Holds the seven child views of one item row, found once when the holder is built, so each bind
 * reuses them instead of searching the layout again. The adapter fills the text views. The
 * activity resets the image view through getImageView and sets bitmaps by finding R.id.imageView
 * on the item view.
 */
package com.bribevo.oceannet.live_sales;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bribevo.oceannet.R;

class LiveSalesItemsViewHolder extends RecyclerView.ViewHolder
{

    private TextView itemNameTextView;
    private TextView brandTextView;
    private TextView qtyTextView;
    private TextView totalTextView;
    private TextView discountTextView;
    private TextView finalTextView;
    private ImageView imageView;

    /**
     * Each id must exist in the inflated layout; a missing one leaves its field null, and the
     * first call on it throws.
     */
    LiveSalesItemsViewHolder(@NonNull View itemView)
    {
        super(itemView);

        itemNameTextView = itemView.findViewById(R.id.itemNameTextView);
        brandTextView = itemView.findViewById(R.id.brandTextView);
        qtyTextView = itemView.findViewById(R.id.qtyTextView);
        totalTextView = itemView.findViewById(R.id.totalTextView);
        discountTextView = itemView.findViewById(R.id.discountTextView);
        finalTextView = itemView.findViewById(R.id.finalTextView);

        imageView = itemView.findViewById(R.id.imageView);
    }

    TextView getItemNameTextView() {
        return itemNameTextView;
    }

    TextView getBrandTextView() {return brandTextView;}

    public TextView getQtyTextView() {
        return qtyTextView;
    }

    TextView getTotalTextView() {
        return totalTextView;
    }

    TextView getDiscountTextView() {
        return discountTextView;
    }

    TextView getFinalTextView() {
        return finalTextView;
    }


    public ImageView getImageView() {
        return imageView;
    }
}
