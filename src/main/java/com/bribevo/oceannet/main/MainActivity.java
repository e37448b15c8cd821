/*
 * Shows the home screen as a grid of menu tiles grouped under section headers. onCreate inflates
 * the layout and calls findViews, which calls setMenus. setMenus picks the tiles the current user
 * may see, joins the groups into menuItemsArray, works out where each header goes and passes both
 * to MainRecyclerViewAdapter. A tap on a tile comes back to onClick, which uses the adapter to map
 * the tapped row back to an index in menuItemsArray. It then either goes back for the log-out tile
 * or passes the item to OCNPresenter.
 */
package com.bribevo.oceannet.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

import java.util.ArrayList;
import java.util.List;

import modals.OCNInterfaceType;
import modals.OCNMenuItem;

import tools.AppController;

public class MainActivity extends LocalizationActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private MainRecyclerViewAdapter mSectionedAdapter;
    /**
     * Flat list of tiles in display order, without headers. onClick indexes it with positions from
     * sectionedPositionToPosition, so it must be the same list that was given to the adapter.
     */
    private ArrayList<OCNMenuItem> menuItemsArray;
    private ImageView headerImageView;
    private boolean IS_TEST_VERSION = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Must run after setContentView, because the views it looks up exist only once the layout
        // is inflated.
        findViews();
    }

    @Override
    public void onClick(View v) {
        // The layout position counts header rows too, so the adapter converts it to a flat index.
        // The adapter attaches this listener only to item views, so the converted index is never
        // the -1 it returns for headers.
        int itemPosition = recyclerView.getChildLayoutPosition(v);
        itemPosition = mSectionedAdapter.sectionedPositionToPosition(itemPosition);
        OCNMenuItem item = menuItemsArray.get(itemPosition);

        // Log-out does not open a screen; it leaves this activity through the back action instead.
        if (item.type == OCNInterfaceType.logOut) {
            onBackPressed();
            return;
        }
        OCNPresenter.present(this, item);
    }

    private void setMenus() {

        // Each permission-gated tile is added when its key is in this list from AppController, or
        // when the current user has full access.
        ArrayList<String> menusArray = AppController.getInstance().getMenusArray();

        ArrayList<OCNMenuItem> orderedItemsArray = new ArrayList<>();
        ArrayList<OCNMenuItem> orderedSalesArray = new ArrayList<>();
        ArrayList<OCNMenuItem> orderedStocksArray = new ArrayList<>();
        ArrayList<OCNMenuItem> orderedWatchingMonitorArray = new ArrayList<>();
        ArrayList<OCNMenuItem> orderedAccountsArray = new ArrayList<>();
        ArrayList<OCNMenuItem> orderedOperationsArray = new ArrayList<>();
        ArrayList<OCNMenuItem> orderedSystemConfigArray = new ArrayList<>();
        ArrayList<OCNMenuItem> orderedToolsArray = new ArrayList<>();

        boolean hasFullAccess = AppController.getInstance().getCurrentUser().hasFullAccess;

        if (menusArray.contains("mnuItm_ItemSearch") || hasFullAccess) {
            OCNMenuItem item = new OCNMenuItem(OCNInterfaceType.itemSearch, getString(R.string.item_search), false, R.drawable.icon_items_search, "7AD6BEF5-E631-4ADB-9BF6-B78ED6F1E2D5");
            orderedItemsArray.add(item);
        }

        if (menusArray.contains("mnuItm_ItemMotionCard") || hasFullAccess) {
            OCNMenuItem item = new OCNMenuItem(OCNInterfaceType.itemMotionCard, getString(R.string.item_motion_card), false, R.drawable.icon_item_card, "6B0B53E7-56CA-45E6-810D-4318DB7A0975");
            orderedItemsArray.add(item);
        }

        if (menusArray.contains("mnuItm_BestItems") || hasFullAccess) {
            OCNMenuItem item = new OCNMenuItem(OCNInterfaceType.bestItemsStudy, getString(R.string.best_items_study), false, R.drawable.icon_successful_items, "B298CB08-6E26-472F-B70E-A749C100AFDC");
            orderedItemsArray.add(item);
        }

        if (menusArray.contains("mnuItm_WatchingLifeSales") || hasFullAccess) {
            OCNMenuItem item = new OCNMenuItem(OCNInterfaceType.monitorLiveSales, getString(R.string.monitor_live_sales), false, R.drawable.icon_live_sales, "2AEE4766-BE46-427E-A8D9-C916B6FF6909");
            orderedSalesArray.add(item);
        }

        if (menusArray.contains("mnuItm_WholeDailySalesReport") || hasFullAccess) {
            OCNMenuItem item = new OCNMenuItem(OCNInterfaceType.totalDailySales, getString(R.string.total_daily_sales), false, R.drawable.icon_daily_sales, "9D68A415-4F96-4BCB-BEE3-0139F562812F");
            orderedSalesArray.add(item);
        }

        if (menusArray.contains("mnuItm_News") || hasFullAccess) {
            OCNMenuItem item = new OCNMenuItem(OCNInterfaceType.newsManagement, getString(R.string.manage_news_ticker), false, R.drawable.icon_news_ticker, "0B0B0205-7C64-4CFE-BBED-8B37FE04249C");
            orderedToolsArray.add(item);
        }

        if (menusArray.contains("PhotolessItems") || hasFullAccess) {
            OCNMenuItem item = new OCNMenuItem(OCNInterfaceType.photolessItems, getString(R.string.photoless_items), false, R.drawable.icon_photoless, "32EE87C2-ADF6-48F3-A0FB-2E50E5A741F1");
            orderedToolsArray.add(item);
        }

        {
            // Image sync, preferences and log-out are added without any permission check, so the
            // Tools group is never empty.
            OCNMenuItem item = new OCNMenuItem(OCNInterfaceType.syncLocalImages, getString(R.string.sync_local_images), false, R.drawable.icon_images_sync, "A706EADB-E796-4976-9D7D-A11412864116");
            orderedToolsArray.add(item);
        }

        {
            OCNMenuItem item = new OCNMenuItem(OCNInterfaceType.appPreferences, getString(R.string.options_preferences), false, R.drawable.icon_settings, "F7D2C229-5EAD-4181-838E-CA66C21E9AAF");
            orderedToolsArray.add(item);
        }

        {
            OCNMenuItem item = new OCNMenuItem(OCNInterfaceType.logOut, getString(R.string.log_out), false, R.drawable.icon_logout, "");
            orderedToolsArray.add(item);
        }

        // The groups are joined in a fixed order, and the header offsets below count tiles in the
        // same sequence. The stocks, monitoring, accounts, operations and system-configuration
        // groups get no tiles above, so they add nothing to the list and get no header.
        menuItemsArray = new ArrayList<>();

        menuItemsArray.addAll(orderedItemsArray);
        menuItemsArray.addAll(orderedSalesArray);
        menuItemsArray.addAll(orderedStocksArray);
        menuItemsArray.addAll(orderedWatchingMonitorArray);
        menuItemsArray.addAll(orderedAccountsArray);
        menuItemsArray.addAll(orderedOperationsArray);
        menuItemsArray.addAll(orderedSystemConfigArray);
        menuItemsArray.addAll(orderedToolsArray);

        recyclerView = (RecyclerView) findViewById(R.id.recycleView);
        recyclerView.setHasFixedSize(true);

        // Four columns with small icons, otherwise three. MainItemRecyclerViewHolder reads the
        // same setting to size each icon so it fits its column.
        int columns = AppController.getInstance().getSettings(this).useSmallIconsInMainView ? 4 : 3;
        GridLayoutManager layoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(layoutManager);

        List<MainRecyclerViewAdapter.Section> sections = new ArrayList<>();

        // sectionPosition is the running count of tiles before each group and becomes that
        // header's firstPosition; empty groups are skipped. With full access this gives Items at 0
        // (3 tiles), Sales at 3 (2 tiles) and Tools at 5 (5 tiles): 10 tiles plus 3 headers.
        int sectionPosition = 0;
        if (orderedItemsArray.size() > 0) {
            sections.add(new MainRecyclerViewAdapter.Section(sectionPosition, getString(R.string.items)));
            sectionPosition += orderedItemsArray.size();
        }

        if (orderedSalesArray.size() > 0) {
            sections.add(new MainRecyclerViewAdapter.Section(sectionPosition, getString(R.string.sales)));
            sectionPosition += orderedSalesArray.size();
        }

        if (orderedWatchingMonitorArray.size() > 0) {
            sections.add(new MainRecyclerViewAdapter.Section(sectionPosition, getString(R.string.monitoring)));
            sectionPosition += orderedWatchingMonitorArray.size();
        }

        if (orderedStocksArray.size() > 0) {
            sections.add(new MainRecyclerViewAdapter.Section(sectionPosition, getString(R.string.stock)));
            sectionPosition += orderedStocksArray.size();
        }

        if (orderedAccountsArray.size() > 0) {
            sections.add(new MainRecyclerViewAdapter.Section(sectionPosition, getString(R.string.accounts)));
            sectionPosition += orderedAccountsArray.size();
        }

        if (orderedOperationsArray.size() > 0) {
            sections.add(new MainRecyclerViewAdapter.Section(sectionPosition, getString(R.string.operations)));
            sectionPosition += orderedOperationsArray.size();
        }

        if (orderedSystemConfigArray.size() > 0) {
            sections.add(new MainRecyclerViewAdapter.Section(sectionPosition, getString(R.string.system_configurations)));
            sectionPosition += orderedSystemConfigArray.size();
        }

        if (orderedToolsArray.size() > 0) {
            sections.add(new MainRecyclerViewAdapter.Section(sectionPosition, getString(R.string.tools)));
        }

        // Add your adapter to the sectionAdapter
        MainRecyclerViewAdapter.Section[] dummy = new MainRecyclerViewAdapter.Section[sections.size()];
        // The layout manager must already be set on recyclerView. The adapter constructor casts it
        // to GridLayoutManager so that headers can span a full row.
        mSectionedAdapter = new MainRecyclerViewAdapter(this, recyclerView, menuItemsArray, this);
        mSectionedAdapter.setSections(sections.toArray(dummy));

        // Apply this adapter to the RecyclerView
        recyclerView.setAdapter(mSectionedAdapter);
    }

    private void findViews() {
        headerImageView = (ImageView) findViewById(R.id.headerImageView);

        setMenus();
    }
}
