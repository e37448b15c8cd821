/*
 * Shows a ranked list of best-selling materials passed in as intent extras and fills each row's
 * picture in lazily, keyed by the material's computer number. onCreate reads the extras into the
 * shared fields and then builds the list. The list's scroll and layout listeners queue the
 * computer numbers of on-screen rows with ImagesManager, which answers through didGetImageWithName
 * or noImageWithName; those put the bitmap or the placeholder into matching visible rows. Row taps
 * open an action menu that routes to OCNPresenter screens, and image taps open the photo viewer.
 */
package com.bribevo.oceannet.best_sellers;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;
import com.bribevo.oceannet.main.OCNPresenter;

import java.io.Serializable;
import java.util.ArrayList;

import modals.Branch;
import modals.Period;

import tools.AppController;
import tools.ImagesManager;
import tools.PhotoViewerActivity;

public class BestSellersResultsActivity extends LocalizationActivity implements BestSellersResultsRecyclerViewAdapter.OnClickListener, ImagesManager.CallBack {
    /**
     * Rows in display order, so a RecyclerView position indexes straight into this list; it is set
     * in onCreate from the "ARRAY" extra and shared with the adapter.
     */
    private ArrayList<BestSellerMaterial> reportArray;
    /**
     * Period and branches are only read to forward them to the sale quantity details screen.
     */
    private Period period;
    private ArrayList<Branch> branches;

    /**
     * Created in the first global layout callback and then reused for every image request and
     * existence check.
     */
    private ImagesManager imagesManager;

    private RecyclerView recyclerView;

    /**
     * Must run after onCreate has read the extras, because the adapter and every listener below
     * read reportArray.
     */
    private void findViews() {
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // A span count of 1 gives a single column; this manager's first and last visible positions
        // decide which images get requested.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(gridLayoutManager);

        BestSellersResultsRecyclerViewAdapter adapter = new BestSellersResultsRecyclerViewAdapter(this, reportArray, this);
        recyclerView.setAdapter(adapter);
        // A reused row is reset to the placeholder so it does not show the previous item's bitmap
        // until its own image arrives.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                BestSellersResultsViewHolder viewHolder = (BestSellersResultsViewHolder) holder;
                viewHolder.getImageView().setImageResource(R.drawable.no_image);
            }
        });

        // Images are requested only once scrolling settles, not during a fling; for example, if
        // rows 12 to 17 are on screen when it stops, six computer numbers are queued.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                boolean idle = newState == RecyclerView.SCROLL_STATE_IDLE;
                if (idle) {
                    int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                    int index = firstVisibleItem;
                    while (index <= lastVisibleItem) {
                        BestSellerMaterial material = reportArray.get(index);
                        imagesManager.addImageName(material.getComputerNo());
                        index++;
                    }
                }
            }
        });

        // Runs after layout passes and is never removed; it starts from row 0 rather than the
        // first visible row, and when nothing is laid out the last visible position is -1, so the
        // loop queues nothing.
        ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (imagesManager == null) {
                    imagesManager = new ImagesManager(BestSellersResultsActivity.this, BestSellersResultsActivity.this);
                }
                int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                int index = 0;
                while (index <= lastVisibleItem) {
                    BestSellerMaterial material = reportArray.get(index);
                    imagesManager.addImageName(material.getComputerNo());
                    index++;
                }
            }
        });
    }

    @Override
    public void didGetImageWithName(String imageName, Bitmap bitmap) {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int index = 0;
        while (index < reportArray.size()) {
            // Read on each pass, so it reflects the current scroll position when the callback
            // arrives.
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            BestSellerMaterial material = reportArray.get(index);
            String computerNo = material.getComputerNo();

            if (computerNo.equals(imageName) && lastVisibleItem >= index) {
                View view = layoutManager.findViewByPosition(index);
                if (view != null) {
                    ImageView imageView = view.findViewById(R.id.imageView);
                    imageView.setImageBitmap(bitmap);
                }
            }
            index++;
        }
    }

    @Override
    public void noImageWithName(String imageName) {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int index = 0;
        while (index < reportArray.size()) {
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            BestSellerMaterial material = reportArray.get(index);
            String computerNo = material.getComputerNo();

            if (computerNo.equals(imageName) && lastVisibleItem >= index) {
                View view = layoutManager.findViewByPosition(index);
                if (view != null) {
                    ImageView imageView = view.findViewById(R.id.imageView);
                    imageView.setImageResource(R.drawable.no_image);
                }
            }
            index++;
        }
    }

    //  region BestSellersResultsRecyclerViewAdapter.OnClickListener
    @Override
    public void onImageViewClick(int position) {
        BestSellerMaterial material = reportArray.get(position);
        boolean imageExists = imagesManager.doesImageExist(material.getComputerNo());
        if (imageExists) {
            Intent intent = new Intent(this, PhotoViewerActivity.class);
            intent.putExtra("IMAGE_NAME", material.getComputerNo());
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    }

    @Override
    public void onItemClick(int position) {

        // The order of this array fixes the meaning of "which" below: indexes 0 to 3 map to item
        // card, sales details, sales timeline and branches movement.
        final String[] items = {getString(R.string.show_item_card), getString(R.string.show_sales_details), getString(R.string.show_sales_timeline), getString(R.string.show_branches_movement), getString(R.string.add_to_list)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_an_action);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row is looked up when an action is chosen, using the position captured when
                // the row was tapped.
                BestSellerMaterial material = reportArray.get(position);
                if (which == 0) {
                    OCNPresenter.presentItemMotionCard(BestSellersResultsActivity.this, material.getComputerNo());
                } else if (which == 1) {
                    OCNPresenter.presentSaleQtyDetails(BestSellersResultsActivity.this, material.getComputerNo(), period, branches);
                } else if (which == 2) {
                    OCNPresenter.presentItemTimeLineSales(BestSellersResultsActivity.this, material.getComputerNo());
                } else if (which == 3) {
                    OCNPresenter.presentItemBranchesMovement(BestSellersResultsActivity.this, material.getComputerNo());
                }
            }
        });
        builder.show();
    }
    //  endregion

//    region Activity life cycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_best_sellers_results);

        // Each extra is type-checked before the cast; a missing or wrongly typed extra leaves its
        // field null.
        Serializable reportExtra = getIntent().getSerializableExtra("ARRAY");
        if (reportExtra != null && reportExtra instanceof ArrayList) {
            reportArray = (ArrayList<BestSellerMaterial>) reportExtra;
        }

        Serializable periodExtra = getIntent().getSerializableExtra("PERIOD");
        if (periodExtra != null && periodExtra instanceof Period) {
            period = (Period) periodExtra;
        }

        Serializable branchesExtra = getIntent().getSerializableExtra("BRANCHES");
        if (branchesExtra != null && branchesExtra instanceof ArrayList) {
            branches = (ArrayList<Branch>) branchesExtra;
        }

        // Runs last, because the adapter and listeners need reportArray already assigned.
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands this activity to AppController each time it returns to the foreground.
        AppController.setContext(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's Up button behaves exactly like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Closes with the same zoom animations used when opening the photo viewer.
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
    //    endregion
}
