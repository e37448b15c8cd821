/*
 * Drives ImagesSyncMainActivity against ReplacementServer, using the image cache folder that
 * AppController.getImagesPath gives. setUp configures the server and selects image profile 1.
 * write puts small JPEGs into the cache. awaitDialog polls for a shown AlertDialog whose message
 * contains the expected text. sync runs one start, confirm and success cycle. Because the server
 * is a ClassRule shared by all tests, a test that uploads an image removes it from the server
 * afterwards. The tests cover counting and clearing the cache, downloading and uploading, pausing
 * and continuing, a file vanishing before its deletion, and syncing only filtered items.
 */
package com.bribevo.oceannet.images_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bribevo.oceannet.R;
import com.bribevo.oceannet.items_filter.ItemsFilterActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import modals.Brand;
import modals.Country;
import modals.DBConfig;
import modals.Fabric;
import modals.Item;
import modals.MaterialDepartment;
import modals.MaterialType;
import modals.Season;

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
import org.robolectric.shadows.ShadowToast;

import testsupport.ReplacementServer;
import tools.AppController;

@RunWith(RobolectricTestRunner.class)
public class ImagesSyncMainActivityTest {

    @ClassRule
    public static ReplacementServer server = new ReplacementServer();

    private File cache;

    @Before
    public void setUp() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        server.configure(RuntimeEnvironment.getApplication());
        AppController.getInstance().setDbConfig(new DBConfig(new JSONObject("{\"ImageServiceProfileID\":\"1\"}")));
        // The same cache folder is read by the activity and inspected by the tests, so files
        // written here are what the screen counts and syncs.
        cache = AppController.getInstance().getImagesPath(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes an 8 by 8 JPEG at quality 90, replacing any file of that name.
     */
    private static void write(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * All three conditions must hold at once: the latest dialog is an AlertDialog, it is still
     * showing, and its message contains the text. Matching with contains lets the message carry
     * more text than is checked.
     */
    private static AlertDialog awaitDialog(String message) {
        ReplacementServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().contains(message));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Starts a sync, checks the confirmation, says yes and waits for the end. */
    private static void sync(ImagesSyncMainActivity activity, String expected) {
        activity.findViewById(R.id.showReportButton).performClick();
        AlertDialog confirm = awaitDialog(expected);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success dialog is dismissed with its negative button, and idling then runs whatever
        // the dismissal posted.
        awaitDialog("Images synced successfully").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits at least millis of wall-clock time by giving ReplacementServer.await a condition that
     * only becomes true once that time has passed.
     */
    private static void idleFor(long millis) {
        long until = System.currentTimeMillis() + millis;
        ReplacementServer.await(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void countsOnlyCachedItemImagesAndClearsThemAfterConfirming() throws Exception {
        ImagesSyncMainActivity activity = Robolectric.buildActivity(ImagesSyncMainActivity.class).setup().get();
        // With an empty cache, clear only shows a toast and asks nothing.
        activity.findViewById(R.id.clearButton).performClick();
        assertEquals("There are no cached images", ShadowToast.getTextOfLatestToast());

        // Of these five files, only 10001.jpg and 10002.JPEG are counted, so numeric names count
        // whatever the case of their JPEG extension. bank1.jpg, emp2.jpg and notes.txt are not
        // counted.
        for (String name : new String[]{"10001.jpg", "10002.JPEG", "bank1.jpg", "emp2.jpg", "notes.txt"}) {
            write(new File(cache, name));
        }
        // The count is read when the screen is built, so a new screen is built after the files are
        // written.
        activity = Robolectric.buildActivity(ImagesSyncMainActivity.class).setup().get();
        assertEquals("2", text(activity, R.id.imagesCountTextView));

        activity.findViewById(R.id.clearButton).performClick();
        AlertDialog confirm = awaitDialog("Delete all cached images?");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog("All cached images were deleted");
        assertEquals("0", text(activity, R.id.imagesCountTextView));
        // Clearing removed only the two counted images; the other three files are left in the
        // cache.
        assertEquals(Arrays.asList("bank1.jpg", "emp2.jpg", "notes.txt"), Arrays.asList(sortedNames()));
    }

    private String[] sortedNames() {
        String[] names = cache.list();
        Arrays.sort(names);
        return names;
    }

    @Test
    public void downloadsTheServersImagesIntoAnEmptyCacheThenUploadsALocalImage() throws Exception {
        ImagesSyncMainActivity activity = Robolectric.buildActivity(ImagesSyncMainActivity.class).setup().get();
        // The server holds six images, and they arrive under lowercase .jpg names 10001 to 10006.
        sync(activity, "There are 6 images to download");
        assertEquals(Arrays.asList("10001.jpg", "10002.jpg", "10003.jpg", "10004.jpg", "10005.jpg", "10006.jpg"),
                Arrays.asList(sortedNames()));
        assertEquals("6", text(activity, R.id.imagesCountTextView));
        // After the sync ends, the button returns to Start.
        assertEquals("Start", text(activity, R.id.showReportButton));

        // 10007.jpg exists only on the device, so the second sync plans exactly one upload.
        write(new File(cache, "10007.jpg"));
        sync(activity, "There is one image to upload");
        // The uploaded file must exist on the server, and it is deleted there so the other tests
        // of the class still find six images.
        assertTrue(new File(server.images(), "10007.jpg").delete());
    }

    @Test
    public void pausesARunningSyncAndContinuesIt() {
        ImagesSyncMainActivity activity = Robolectric.buildActivity(ImagesSyncMainActivity.class).setup().get();
        Button button = activity.findViewById(R.id.showReportButton);
        button.performClick();
        awaitDialog("There are 6 images to download").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the dialog's click task: idling would also run download answers, and the sync could end before Pause.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // A running sync shows Pause and a visible progress bar.
        assertEquals("Pause", button.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

        // Pausing changes the button to Continue and hides the progress bar.
        button.performClick();
        assertEquals("Continue", button.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        // The one download asked for before Pause still lands; nothing after it.
        ReplacementServer.await(() -> cache.list().length == 1);
        int downloaded = cache.list().length;
        assertTrue(downloaded < 6);
        idleFor(300);
        assertEquals(downloaded, cache.list().length);

        // Continuing resumes the same sync, which then completes with all six files.
        button.performClick();
        assertEquals("Pause", button.getText().toString());
        awaitDialog("Images synced successfully");
        assertEquals(6, cache.list().length);
    }

    @Test
    public void continuingBeforeThePendingAnswerAsksForNoImageTwice() {
        ImagesSyncMainActivity activity = Robolectric.buildActivity(ImagesSyncMainActivity.class).setup().get();
        Button button = activity.findViewById(R.id.showReportButton);
        button.performClick();
        awaitDialog("There are 6 images to download").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running just one task starts the sync. The two clicks that follow pause it and continue
        // it at once, before the pending answer has arrived, and the sync must still end with
        // exactly six files.
        shadowOf(Looper.getMainLooper()).runOneTask();
        button.performClick();
        button.performClick();
        awaitDialog("Images synced successfully");
        assertEquals(6, cache.list().length);
    }

    @Test
    public void aFileGoneBeforeItsDeletionStillEndsTheSync() throws Exception {
        // Profile 2 deletes the images that only the device holds.
        AppController.getInstance().setDbConfig(new DBConfig(new JSONObject("{\"ImageServiceProfileID\":\"2\"}")));
        File local = new File(cache, "10007.jpg");
        write(local);
        ImagesSyncMainActivity activity = Robolectric.buildActivity(ImagesSyncMainActivity.class).setup().get();
        activity.findViewById(R.id.showReportButton).performClick();
        AlertDialog confirm = awaitDialog("There is one image to delete");
        // The file is removed before the confirmation is accepted, so the sync reaches a file that
        // is already gone, yet it still succeeds and leaves the six server images.
        assertTrue(local.delete());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog("Images synced successfully");
        assertEquals(6, cache.list().length);
    }

    @Test
    public void limitsTheSyncToTheItemsOfTheChosenProperties() throws Exception {
        ImagesSyncMainActivity activity = Robolectric.buildActivity(ImagesSyncMainActivity.class).setup().get();
        activity.findViewById(R.id.editButton).performClick();
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemsFilterActivity.class.getName(), filter.getComponent().getClassName());
        // The filter screen is offered eight specifiers, one for each property kind supplied in
        // the result below.
        assertEquals(8, ((ArrayList<?>) filter.getSerializableExtra("SPECIFIERS")).size());

        // The result starts as a copy of the request intent, and one value of each of the eight
        // kinds is then added.
        Intent result = new Intent(filter);
        // Every property chosen: only item 10001 matches all eight.
        result.putExtra("BRANDS", new ArrayList<>(Arrays.asList(new Brand(new JSONObject("{\"BrandID\":\"1\"}")))));
        result.putExtra("COUNTRIES", new ArrayList<>(Arrays.asList(new Country(new JSONObject("{\"CountryID\":\"1\"}")))));
        result.putExtra("SEASONS", new ArrayList<>(Arrays.asList(new Season(new JSONObject("{\"SeasonID\":\"1\"}")))));
        result.putExtra("TYPES", new ArrayList<>(Arrays.asList(new MaterialType(new JSONObject("{\"TypeID\":\"1\"}")))));
        result.putExtra("DEPARTMENTS", new ArrayList<>(Arrays.asList(new MaterialDepartment(new JSONObject("{\"DeptID\":\"1\"}")))));
        result.putExtra("FABRICS", new ArrayList<>(Arrays.asList(new Fabric(new JSONObject("{\"FabricID\":\"1\"}")))));
        result.putExtra("ITEMS", new ArrayList<>(Arrays.asList(new Item(new JSONObject("{\"ItemID\":\"1\"}")))));
        result.putExtra("YEARS", new ArrayList<>(Arrays.asList(2022)));
        // receiveResult hands the choice back with the original request intent, so the screen
        // applies the filter before the next sync.
        shadowOf(activity).receiveResult(filter, Activity.RESULT_OK, result);

        sync(activity, "There is one image to download");
        // Only item 10001's image is downloaded.
        assertEquals(Arrays.asList("10001.jpg"), Arrays.asList(sortedNames()));
    }
}
