/*
 * Holds a menu tile's icon and title, and sizes both once, when the holder is created, from the
 * screen width and the column-count setting.
 */
package com.bribevo.oceannet.main;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribevo.oceannet.R;

import tools.AppController;

public class MainItemRecyclerViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;
    public final TextView title;

    public MainItemRecyclerViewHolder(Context context, View view) {
        super(view);
        imageView = (ImageView) view.findViewById(R.id.imageView);
        title = (TextView) view.findViewById(R.id.title);

        float gridWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        int columns = AppController.getInstance().getSettings(context).useSmallIconsInMainView ? 4 : 3;

        // Screen width per column, minus 10 px for each gap and another 20 px. A 1080 px screen
        // gives 360 - 20 - 20 = 320 px with 3 columns, and 270 - 30 - 20 = 220 px with 4.
        int iconSize = (int) ((gridWidth / columns) - ((columns - 1) * 10) - 20);
        imageView.getLayoutParams().width = iconSize;
        imageView.getLayoutParams().height = iconSize;

        title.getLayoutParams().width = iconSize;
    }

}
