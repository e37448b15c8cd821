/*
 * Shows the BillMaterial items passed in the launching Intent as a grid, and fills each cell's
 * picture through an ImagesManager keyed by computer number. onCreate reads the "Data" and "Array"
 * extras, then findViews builds the grid, the adapter and three listeners. Image names are queued
 * on every layout pass for positions 0 through the last visible one, and again for the visible
 * range whenever scrolling stops. ImagesManager answers through didGetImageWithName or
 * noImageWithName, which put the bitmap or the placeholder into matching on-screen cells. A
 * recycled cell is reset to the placeholder. Tapping a picture opens PhotoViewerActivity only when
 * the image exists.
 */
package com.bribevo.oceannet.live_sales;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

import java.util.ArrayList;

import modals.BillMaterial;

import tools.ImagesManager;
import tools.PhotoViewerActivity;
import tools.Tools;

public class LiveSalesItemsActivity extends LocalizationActivity implements ImagesManager.CallBack, LiveSalesItemsRecyclerViewAdapter.OnClickListener
{

    /**
     * Shared by reference with the adapter; grid positions are indices into this list.
     */
    ArrayList<BillMaterial> materialsArray;
    private RecyclerView recyclerView;
    private LiveSalesData data;
    /**
     * Created on the first global layout; the scroll listener and onImageViewClick call it without
     * a null check, so they depend on that layout having run first.
     */
    private ImagesManager imagesManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_sales_items);

        data = (LiveSalesData) getIntent().getSerializableExtra("Data");
        // Unchecked cast: the launcher must put an ArrayList of BillMaterial under "Array", or
        // reading an element fails later.
        materialsArray = (ArrayList<BillMaterial>) getIntent().getSerializableExtra("Array");

        findViews();
    }

    private void findViews()
    {
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);

        // Width comes from the system display metrics, not from this activity's resources.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int widthPixels = metrics.widthPixels;
        // One column per 360dp of screen width, at least one
        int widthDp = Math.max(1, (int) Tools.convertPixelsToDp(widthPixels, this) / 360);

        // For example, if convertPixelsToDp gives 800 dp, 800 / 360 = 2 columns; anything under
        // 360 dp divides to 0 and max lifts it to 1.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, widthDp);

        recyclerView.setLayoutManager(gridLayoutManager);

        final LiveSalesItemsRecyclerViewAdapter adapter = new LiveSalesItemsRecyclerViewAdapter(this, materialsArray, this);

        recyclerView.setAdapter(adapter);

        // Without this reset, a reused cell could show the previous item's picture until its own
        // image arrives.
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener()
        {
            @Override
            public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder)
            {
                LiveSalesItemsViewHolder myHolder = (LiveSalesItemsViewHolder) holder;
                myHolder.getImageView().setImageResource(R.drawable.no_image);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                boolean isIdle = (newState == RecyclerView.SCROLL_STATE_IDLE);

                // Queuing only when scrolling stops keeps a fling from requesting an image for
                // every row it passes; the same names are queued again on each stop.
                if (isIdle)
                {
                    int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                    for (int i = firstVisibleItem; i <= lastVisibleItem; i++)
                    {
                        BillMaterial m = materialsArray.get(i);
                        imagesManager.addImageName(m.getComputerNo());
                    }
                }
            }
        });

        // Runs on every layout pass, not once, so the manager's creation is guarded and the
        // visible names are queued each time.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (imagesManager == null)
                {
                    imagesManager = new ImagesManager(LiveSalesItemsActivity.this, LiveSalesItemsActivity.this);
                }

                int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                // Starts at 0 rather than the first visible position, so rows above the screen are
                // queued too.
                for (int i = 0; i <= lastVisibleItem; i++)
                {
                    BillMaterial m = materialsArray.get(i);
                    imagesManager.addImageName(m.getComputerNo());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        int itemID = item.getItemId();

        if (itemID == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Also reached from the toolbar home button; it finishes and plays the slide-out animation.
     */
    @Override
    public void onBackPressed()
    {
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }

    @Override
    public void didGetImageWithName(String imageName, Bitmap bitmap)
    {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        // Every item whose computer number matches gets the bitmap, so duplicates in the list are
        // all updated. Positions past the last visible one are skipped, and findViewByPosition
        // returns null for rows not laid out, so only on-screen cells change.
        for (int i = 0; i < materialsArray.size(); i++)
        {
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            BillMaterial m = materialsArray.get(i);
            if (m.getComputerNo().equals(imageName) && lastVisibleItem >= i)
            {
                View view = layoutManager.findViewByPosition(i);
                if (view != null)
                {
                    ImageView imageView = view.findViewById(R.id.imageView);
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    @Override
    public void noImageWithName(String imageName)
    {
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

        // Same search as didGetImageWithName, but sets the placeholder drawable instead of a
        // bitmap.
        for (int i = 0; i < materialsArray.size(); i++)
        {
            int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            BillMaterial m = materialsArray.get(i);
            if (m.getComputerNo().equals(imageName) && lastVisibleItem >= i)
            {
                View view = layoutManager.findViewByPosition(i);
                if (view != null)
                {
                    ImageView imageView = view.findViewById(R.id.imageView);
                    imageView.setImageResource(R.drawable.no_image);
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        return;
    }

    @Override
    public void onImageViewClick(int position)
    {
        BillMaterial m = materialsArray.get(position);

        // The viewer is started only for an image the manager reports as existing, and receives
        // the computer number under "IMAGE_NAME".
        if (imagesManager.doesImageExist(m.getComputerNo()))
        {
            Intent intent = new Intent(this, PhotoViewerActivity.class);
            intent.putExtra("IMAGE_NAME", m.getComputerNo());
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
        }
    }
}
