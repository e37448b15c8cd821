/*
 * Drives MainActivity under Robolectric with a chosen user and menu-code list, then checks which
 * tiles the recycler view lays out and where each tile leads. The helper open stores the user and
 * codes in the shared AppController singleton before it builds the activity, so both values are in
 * place when setup runs. tiles collects the laid-out rows that hold a title view, and title reads
 * that view's text. The tall screen qualifier gives the recycler view room to lay out every tile
 * at once, because getChildCount only counts children that are attached.
 */
package com.bribevo.oceannet.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bribevo.oceannet.AppSettingsActivity;
import com.bribevo.oceannet.R;
import com.bribevo.oceannet.best_sellers.BestSellersMainActivity;
import com.bribevo.oceannet.daily_sales.DailySalesMainActivity;
import com.bribevo.oceannet.images_sync.ImagesSyncMainActivity;
import com.bribevo.oceannet.item_card.ItemCardMainActivity;
import com.bribevo.oceannet.items_search.ItemsSearchMainActivity;
import com.bribevo.oceannet.live_sales.LiveSalesMainActivity;
import com.bribevo.oceannet.news_ticker.NewsTickerMainActivity;
import com.bribevo.oceannet.photoless_items.PhotolessItemsMainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import modals.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tools.AppController;
import tools.EncryptionHelper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h2000dp")
public class MainMenuTest {

    /**
     * Builds and sets up a MainActivity for userName with the given codes. Both AppController
     * calls come before buildActivity, so they must stay in that order.
     */
    private static MainActivity open(String userName, String... menuCodes) throws Exception {
        User user = new User(new JSONObject().put("UserName", userName));
        // Full access needs exactly one code, and it is compared with equalsIgnoreCase, so an
        // upper-cased hash still matches the value md5old returns.
        ArrayList<String> codes = new ArrayList<>(Arrays.asList(menuCodes));
        // As LoginActivity decides it.
        user.hasFullAccess = codes.size() == 1
                && codes.get(0).equalsIgnoreCase(EncryptionHelper.md5old(userName + "Full_Access_Allowed"));
        AppController.getInstance().setUser(user);
        AppController.getInstance().setMenusArray(codes);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Keeps only children that contain R.id.title and skips any other child. The list follows the
     * recycler view's child order, which the tests treat as on-screen order.
     */
    private static List<View> tiles(MainActivity activity) {
        RecyclerView recyclerView = activity.findViewById(R.id.recycleView);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            if (recyclerView.getChildAt(i).findViewById(R.id.title) != null) {
                tiles.add(recyclerView.getChildAt(i));
            }
        }
        return tiles;
    }

    private static String title(View tile) {
        return ((TextView) tile.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void fullAccessShowsEveryTileAndEachOpensItsScreen() throws Exception {
        // The single code is the upper-cased md5old of "admin" plus the marker. Because the
        // comparison in open ignores case, this sets hasFullAccess.
        MainActivity activity = open("admin", EncryptionHelper.md5old("admin" + "Full_Access_Allowed").toUpperCase());
        List<View> tiles = tiles(activity);
        // Ten tiles are expected: the nine screens listed below, then the log-out tile last.
        assertEquals(10, tiles.size());
        Class<?>[] screens = {ItemsSearchMainActivity.class, ItemCardMainActivity.class, BestSellersMainActivity.class,
                LiveSalesMainActivity.class, DailySalesMainActivity.class, NewsTickerMainActivity.class,
                PhotolessItemsMainActivity.class, ImagesSyncMainActivity.class, AppSettingsActivity.class};
        // Each click is expected to queue one started intent. getNextStartedActivity consumes it,
        // so the next pass reads the next tile's intent. The tile's title is the assertion
        // message, which names the failing tile.
        for (int i = 0; i < screens.length; i++) {
            tiles.get(i).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(title(tiles.get(i)), screens[i].getName(), started.getComponent().getClassName());
        }

        // The tenth tile is checked separately because it starts no screen. The test expects it to
        // be titled log out and to finish MainActivity.
        tiles.get(9).performClick();
        assertEquals(activity.getString(R.string.log_out), title(tiles.get(9)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuCodesChooseTheTiles() throws Exception {
        // Two ordinary codes and no full-access hash, so hasFullAccess stays false and only the
        // tiles these codes allow should appear.
        MainActivity activity = open("sales", "mnuItm_WatchingLifeSales", "mnuItm_ItemMotionCard");
        List<String> titles = new ArrayList<>();
        for (View tile : tiles(activity)) {
            titles.add(title(tile));
        }
        // Item motion card comes before live sales although the codes were passed the other way
        // round, so tile order does not follow the code list. Sync local images, options and log
        // out are expected even though no code named them.
        assertEquals(Arrays.asList(activity.getString(R.string.item_motion_card), activity.getString(R.string.monitor_live_sales),
                activity.getString(R.string.sync_local_images), activity.getString(R.string.options_preferences),
                activity.getString(R.string.log_out)), titles);
    }
}
