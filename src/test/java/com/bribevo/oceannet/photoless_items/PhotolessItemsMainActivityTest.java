/*
 * Drives the photoless-items screen against one ReplacementServer instance that serves every test
 * in the class. searchAtlas fakes the filter screen's answer with a single brand and then
 * searches. select taps an item row, and cell reads one of its fields; both go through the child
 * views of group 0. The first test then picks a JPEG through a faked chooser result and uploads
 * it. It confirms that the item leaves the list, that the file exists both in the local image
 * cache and in the server's image folder, and that getImage can fetch it back.
 */
package com.bribevo.oceannet.photoless_items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bribevo.oceannet.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import modals.Brand;

import ocean_service.OceanService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import testsupport.ReplacementServer;
import tools.AppController;

@RunWith(RobolectricTestRunner.class)
public class PhotolessItemsMainActivityTest {

    @ClassRule
    public static ReplacementServer server = new ReplacementServer();

    private PhotolessItemsMainActivity activity;

    @Before
    public void setUp() {
        // Gives every media source an empty MediaInfo so sounds played by alerts do not fail under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        server.configure(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(PhotolessItemsMainActivity.class).setup().get();
    }

    /**
     * Idles the main looper first so that a dialog shown from posted work exists, then reads the
     * message text of the most recent dialog.
     */
    private static String latestMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * A search installs a new adapter, so callers compare references to notice fresh results.
     */
    private ExpandableListAdapter rows() {
        return ((ExpandableListView) activity.findViewById(R.id.expandableListView)).getExpandableListAdapter();
    }

    /** Filters by brand 3 (Atlas: 10003 has an image, 10007 and 10011 have none) and searches. */
    private void searchAtlas() throws Exception {
        // The edit button opens the filter screen. Its intent is copied into the result, so extras
        // it carried come back along with the added BRANDS list.
        activity.findViewById(R.id.editButton).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        Intent result = new Intent(filter);
        // A Brand built from only BrandID 3 is what the search receives as the brand filter.
        result.putExtra("BRANDS", new ArrayList<>(Arrays.asList(new Brand(new JSONObject("{\"BrandID\":\"3\"}")))));
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, result);
        search();
    }

    private void search() {
        // Keeps the old adapter so the wait ends only when the search has installed a new one.
        ExpandableListAdapter before = rows();
        activity.findViewById(R.id.searchButton).performClick();
        ReplacementServer.await(() -> rows() != before);
    }

    private void select(int row) {
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        // Items are children of group 0. The built child view is clicked, which the screen treats
        // as choosing that item.
        rows().getChildView(0, row, false, null, list).performClick();
    }

    private TextView cell(int row, int id) {
        return rows().getChildView(0, row, false, null, activity.findViewById(R.id.expandableListView)).findViewById(id);
    }

    @Test
    public void listsABrandsPhotolessItemsAndUploadsAPickedPhotoForOne() throws Exception {
        searchAtlas();
        // Two rows are expected, ordered 10007 then 10011.
        assertEquals(2, rows().getChildrenCount(0));
        assertEquals("10007", cell(0, R.id.computerNoTextView).getText().toString());
        assertEquals("10011", cell(1, R.id.computerNoTextView).getText().toString());

        select(0);
        activity.findViewById(R.id.pickPictureButton).performClick();
        // The pick button starts a chooser rather than a picker, so the test checks the action and
        // answers the chooser intent itself.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A real 40x30 JPEG is encoded so the screen has decodable bytes. The shadow content
        // resolver serves these bytes when the picked uri is opened.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        activity.findViewById(R.id.uploadButton).performClick();
        ReplacementServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The upload is asynchronous, so the test waits for the alert before reading its message.
        // The negative button then closes it, and idling lets the list refresh.
        assertEquals("Image uploaded successfully", latestMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After the upload 10007 is gone, leaving only 10011 at row 0.
        assertEquals(1, rows().getChildrenCount(0));
        assertEquals("10011", cell(0, R.id.computerNoTextView).getText().toString());
        // The uploaded picture is expected both in the local cache and in the server's image
        // folder.
        assertTrue(AppController.getInstance().getImagePath("10007.jpg", activity).exists());
        assertTrue(new File(server.images(), "10007.jpg").exists());

        // Deleting the cached copy makes getImage fetch from the server, which shows that the
        // uploaded file is served back. The test then expects the cache file to exist again.
        AppController.getInstance().getImagePath("10007.jpg", activity).delete();
        List<String> served = new ArrayList<>();
        new OceanService(activity).getImage("10007", new OceanService.GetImageHandler() {
            @Override
            public void didGetImageWithName(String name, Bitmap bitmap) {
                served.add(name);
            }

            @Override
            public void failedToGetImageWithName(String name) {
                served.add("failed");
            }

            @Override
            public void noImageWithName(String name) {
                served.add("none");
            }
        });
        // getImage answers through a callback. served records the item number on success and a
        // marker word for the other outcomes, so the wait ends on whichever callback fires.
        ReplacementServer.await(() -> !served.isEmpty());
        assertEquals("10007", served.get(0));
        assertTrue(AppController.getInstance().getImagePath("10007.jpg", activity).exists());
    }

    @Test
    public void uploadingWithNoItemSelectedAsksToSelectOneEvenAfterANewSearch() throws Exception {
        // Nothing has been searched or selected yet, so upload only asks for a selection.
        activity.findViewById(R.id.uploadButton).performClick();
        assertEquals("Select an item first", latestMessage());

        searchAtlas();
        select(0);
        // A new search after selecting row 0 is expected to drop the selection, so upload asks
        // again.
        search();
        activity.findViewById(R.id.uploadButton).performClick();
        assertEquals("Select an item first", latestMessage());
    }
}
