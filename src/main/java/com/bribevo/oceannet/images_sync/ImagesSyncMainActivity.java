/*
 * Syncs the app's local image folder with a remote image service from one screen. One button moves
 * the sync through three states: not started, running and paused. From not started, the button
 * sends the list of local files to the service and splits the answer into download, upload, delete
 * and replace queues. It can narrow those queues with an item search, then asks the user to
 * confirm. Once confirmed, checkProgress handles one queue head at a time, and each service
 * callback removes that head, raises a counter and calls checkProgress again until every counter
 * reaches its total. Filter choices live in nine lists that go to the filter screen and come back,
 * and a separate button deletes the cached images.
 */
package com.bribevo.oceannet.images_sync;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.bribevo.oceannet.R;
import com.bribevo.oceannet.items_filter.ItemsFilterActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nullable;

import modals.Brand;
import modals.Country;
import modals.Fabric;
import modals.FileInfo;
import modals.FilterSpecifier;
import modals.Item;
import modals.MaterialDepartment;
import modals.MaterialType;
import modals.Season;
import modals.Supplier;

import ocean_service.OceanService;

import tools.AppController;
import tools.ImageUtils;
import tools.OCNAlert;
import tools.OCNIndicator;
import tools.StringTools;

/**
 * Acts as its own click listener and as the handler for every service request it passes itself to,
 * so all replies land on the methods below and share the activity's fields.
 */
public class ImagesSyncMainActivity extends LocalizationActivity implements View.OnClickListener, OceanService.GetModifiedImagesHandler, OceanService.GetImageHandler, OceanService.UploadImageHandler, OceanService.SearchItemsHandler {
    /**
     * These are the sync states behind the single start button. The int field starts at 0, so a
     * freshly created screen is in the not-started state.
     */
    private final int IMAGES_SYNC_STATUS_NOT_STARTED = 0;
    private final int IMAGES_SYNC_STATUS_RUNNING = 1;
    private final int IMAGES_SYNC_STATUS_PAUSED = 2;
    /**
     * This request code is matched in onActivityResult to recognise the filter screen's result.
     */
    private final int REQUEST_CODE_ITEMS_FILTER = 1;
    int imagesSyncStatus;
    OceanService service;
    /**
     * These totals are fixed when the queues are built or narrowed. They stay the same while the
     * run drains the queues, so done against total gives the progress.
     */
    int imagesToDownloadCount, imagesToUploadCount, imagesToDeleteCount, imagesToReplaceCount;
    /**
     * There is one done counter per queue, raised by one for each handled head whether it worked
     * or not. failedImagesCount also counts failures and decides which message ends the run.
     */
    int downloadedImagesCount, uploadedImagesCount, deletedImagesCount, replacedImagesCount, failedImagesCount;
    /**
     * True from a download or upload request until its answer, so continuing a paused sync does not
     * ask for the same image again.
     */
    boolean isWaitingForService;
    /**
     * These are the work queues. Every step reads index 0 and the matching callback removes it, so
     * the head is always the image currently being handled.
     */
    ArrayList<FileInfo> imagesToDownloadArray, imagesToUploadArray, imagesToDeleteArray, imagesToReplaceArray;


    //filter arrays
    private ArrayList<Item> items;
    /**
     * The filter lists are never null after onCreate, because the size checks in
     * didGetModifiedImages run against them. A filter result replaces each list whole.
     */
    private ArrayList<Season> seasons;
    private ArrayList<MaterialDepartment> departments;
    private ArrayList<Country> countries;
    private ArrayList<Brand> brands;
    private ArrayList<Fabric> fabrics;
    private ArrayList<MaterialType> types;
    private ArrayList<Supplier> suppliers;
    private ArrayList<Integer> years;

    private TextView imagesCountTextView;
    private Button clearButton;
    private SwitchCompat syncNewImagesSwitch;
    private SwitchCompat syncModifiedImagesSwitch;
    private SwitchCompat filterItemsSwitch;
    private Button showReportButton;
    private TextView progressMessageTextView;
    private TextView progressTextView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private RelativeLayout progressViewsHolder;
    private Button editButton;

    /**
     * Binds the layout views and wires their listeners. It must run after setContentView and
     * before anything that reads the views, such as reloadCachedImagesCount.
     */
    private void findViews() {
        imagesCountTextView = findViewById(R.id.imagesCountTextView);
        clearButton = findViewById(R.id.clearButton);
        syncNewImagesSwitch = findViewById(R.id.syncNewImagesSwitch);
        syncModifiedImagesSwitch = findViewById(R.id.syncModifiedImagesSwitch);
        filterItemsSwitch = findViewById(R.id.filterItemsSwitch);
        showReportButton = findViewById(R.id.showReportButton);
        progressMessageTextView = findViewById(R.id.progressMessageTextView);
        progressTextView = findViewById(R.id.progressTextView);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.recyclerView);
        progressViewsHolder = findViewById(R.id.progressViewsHolder);
        editButton = findViewById(R.id.editButton);

        clearButton.setOnClickListener(this);
        showReportButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        // Turning the switch on opens the filter screen. Turning it off drops every selection by
        // putting in empty lists, so the next sync is unfiltered.
        filterItemsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    showItemsFilter();
                } else {
                    initPropertiesArrays();
                }
            }
        });
    }

    /**
     * Opens the filter screen with the current selections, so it can show what was chosen before.
     * The result comes back through onActivityResult under the same extra keys.
     */
    private void showItemsFilter() {

        Intent intent = new Intent(this, ItemsFilterActivity.class);
        // The specifier list goes under its own key, and the property lists follow under keys that
        // onActivityResult reads back one for one.
        intent.putExtra("SPECIFIERS", new ArrayList<>(Arrays.asList(FilterSpecifier.item, FilterSpecifier.season, FilterSpecifier.department, FilterSpecifier.country, FilterSpecifier.brand, FilterSpecifier.fabric, FilterSpecifier.itemType, FilterSpecifier.year)));
        intent.putExtra("ITEMS", items);
        intent.putExtra("SEASONS", seasons);
        intent.putExtra("DEPARTMENTS", departments);
        intent.putExtra("COUNTRIES", countries);
        intent.putExtra("BRANDS", brands);
        intent.putExtra("FABRICS", fabrics);
        intent.putExtra("TYPES", types);
        intent.putExtra("SUPPLIERS", suppliers);
        intent.putExtra("YEARS", years);

        startActivityForResult(intent, REQUEST_CODE_ITEMS_FILTER);


    }

    /**
     * Assigns new empty lists instead of clearing the old ones, so any list already handed out
     * keeps its contents.
     */
    private void initPropertiesArrays () {
        items = new ArrayList<>();
        seasons = new ArrayList<>();
        departments = new ArrayList<>();
        countries = new ArrayList<>();
        brands = new ArrayList<>();
        fabrics = new ArrayList<>();
        types = new ArrayList<>();
        suppliers = new ArrayList<>();
        years = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        // One listener serves three buttons, which are told apart by object identity.
        if (v == clearButton) {
            showClearImagesConfirmationAlert();
        } else if (v == showReportButton) {
            // The report button is the start, pause and continue control; startSync picks the
            // action from imagesSyncStatus.
            startSync();
        } else if (v == editButton) {
            // With the switch already on, the filter screen opens directly. Otherwise, turning the
            // switch on fires its listener, which opens the same screen, so both paths end in
            // showItemsFilter.
            if (filterItemsSwitch.isChecked()) {
                showItemsFilter();
            } else {
                filterItemsSwitch.setChecked(true);
            }
        }
    }

    /**
     * Shows the number from getCachedImagesCount, formatted with the default locale.
     */
    private void reloadCachedImagesCount() {
        int cachedImagesCount = getCachedImagesCount();
        imagesCountTextView.setText(String.format(Locale.getDefault(), "%d",cachedImagesCount));
    }

    /**
     * Counts files whose lower-cased name ends in .jpg or .jpeg and does not start with bank or
     * emp. clearCachedImages and startSync use the same filter, so the shown count matches what
     * gets deleted or reported to the service.
     */
    private int getCachedImagesCount() {

        File path = AppController.getInstance().getImagesPath(this);

        final File[] files = path.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dirs, String name) {

                return (name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg")) && !name.toLowerCase().startsWith("bank") && !name.toLowerCase().startsWith("emp");

            }
        });

        // listFiles returns null when the folder cannot be listed, and that case counts as zero
        // images.
        if (files == null) {
            return 0;
        } else {
            return files.length;
        }
    }

    private void showClearImagesConfirmationAlert() {
        // The confirmation dialog appears only when something can be deleted. With zero cached
        // images, a toast is shown and clearCachedImages is not called.
        if (getCachedImagesCount() > 0) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.confirm_delete_cached_image)
                    .setTitle(R.string.confirm)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            clearCachedImages();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            Toast.makeText(this, R.string.no_cached_images, Toast.LENGTH_SHORT).show();
        }

    }

    private void clearCachedImages() {
        File path = AppController.getInstance().getImagesPath(this);
        final File[] files = path.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dirs, String name) {

                return (name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg")) && !name.toLowerCase().startsWith("bank") && !name.toLowerCase().startsWith("emp");

            }
        });

        if (files != null) {
            int deletedFilesCount = 0;
            // Each file is deleted separately and each success is counted. The result message is
            // chosen on the last iteration, so an empty array shows no message and does not reload
            // the count.
            for (int i = 0; i < files.length; i++) {
                File fileToDelete = files[i];
                if (fileToDelete.delete()) {
                    deletedFilesCount = deletedFilesCount + 1;
                } else {
                    System.out.print("Failed to delete file");
                }

                if (i == files.length -1) {

                    // For 5 files, 5 deleted gives the success message, 0 gives the no-files
                    // error, and 3 gives the partial error.
                    if (deletedFilesCount == files.length) {
                        OCNAlert.showSuccessMessage(this, getString(R.string.all_cached_files_deleted));
                    } else if (deletedFilesCount == 0) {
                        OCNAlert.showErrorMessage(this, getString(R.string.no_files_deleted));
                    } else {
                        OCNAlert.showErrorMessage(this, getString(R.string.some_images_couldnt_be_deleted));
                    }
                    reloadCachedImagesCount();
                }
            }

        }
    }

    private void startSync() {
        // From not started, this branch zeroes the counters, builds the request and asks the
        // service which images differ. The state stays not started until the confirmation is
        // accepted.
        if (imagesSyncStatus == IMAGES_SYNC_STATUS_NOT_STARTED) {

            // Zeroing all nine counters before each run lets the done-against-total comparisons in
            // checkProgress start from zero.
            downloadedImagesCount = uploadedImagesCount = deletedImagesCount = replacedImagesCount = failedImagesCount = 0;
            imagesToDownloadCount = imagesToUploadCount = imagesToDeleteCount = imagesToReplaceCount = 0;

            // Only the two server switches vary. The client path is empty and every client-side
            // flag is fixed to false.
            String imagesDirectoryPath = "";
            String allowedExtension = ".jpg,.JPG,.jpeg,.JPEG";
            String serverSync = syncNewImagesSwitch.isChecked() ? "true" : "false";
            String ServerSyncModifiedFiles = syncModifiedImagesSwitch.isChecked() ? "true" : "false";
            String clientSync = "false";
            String clientSyncModifiedFiles = "false";

            String deleteNewClientFiles = "false";
            String replaceModifiedFiles = "false";

            String url = AppController.getInstance().getSettings(this).imageServiceURL;
            // The settings XML is built by plain concatenation in this fixed element order. It
            // takes the service URL from the settings and the profile ID from the database config.
            String xmlString = "<root><webServiceURL>" + url + "</webServiceURL>";
            xmlString = xmlString + "<clientFilesPath>" + imagesDirectoryPath + "</clientFilesPath>";
            xmlString = xmlString + "<serverSyncProfileID>" + AppController.getInstance().getDbConfig().getImageServiceProfileID() + "</serverSyncProfileID>";
            xmlString = xmlString + "<extensions>" + allowedExtension + "</extensions>";
            xmlString = xmlString + "<syncNewServerFiles>" + serverSync + "</syncNewServerFiles>";
            xmlString = xmlString + "<syncModifiedServerFiles>" + ServerSyncModifiedFiles + "</syncModifiedServerFiles>";
            xmlString = xmlString + "<syncNewClientFiles>" + clientSync + "</syncNewClientFiles>";
            xmlString = xmlString + "<syncModifiedClientFiles>" + clientSyncModifiedFiles + "</syncModifiedClientFiles>";
            xmlString = xmlString + "<deleteNewClientFiles>" + deleteNewClientFiles + "</deleteNewClientFiles>";
            xmlString = xmlString + "<replaceModifiedClientFiles>" + replaceModifiedFiles + "</replaceModifiedClientFiles>";
            xmlString = xmlString + "</root>";

            File path = AppController.getInstance().getImagesPath(this);
            // This is the same filter as getCachedImagesCount, so the list sent matches the count
            // shown.
            final File[] files = path.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dirs, String name) {

                    return (name.toLowerCase().endsWith(".jpg") || name.toLowerCase().endsWith(".jpeg")) && !name.toLowerCase().startsWith("bank") && !name.toLowerCase().startsWith("emp");

                }
            });

            // Builds a JSON array of the local files by hand, one object per file. Each object has
            // keys n for the name, md for the last-modified time in yyyy/MM/dd HH:mm:ss with
            // English locale, and s for the size. With no files, the array is just [].
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append("[");

            if (files != null && files.length > 0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    String name = file.getName();
                    String modifiedAt = simpleDateFormat.format(new Date(file.lastModified()));
                    // The size is given in whole kilobytes by integer division. A 2500-byte file
                    // gives 2, and any file under 1024 bytes gives 0.
                    String fileSize = String.valueOf(Integer.parseInt(String.valueOf(file.length()/1024)));

                    stringBuilder.append("{");
                    stringBuilder.append("\"n\":");
                    stringBuilder.append("\"");
                    stringBuilder.append(StringTools.toEnglishNumbers(name));
                    stringBuilder.append("\"");
                    stringBuilder.append(",");

                    stringBuilder.append("\"md\":");
                    stringBuilder.append("\"");
                    stringBuilder.append(StringTools.toEnglishNumbers(modifiedAt));
                    stringBuilder.append("\"");
                    stringBuilder.append(",");
                    stringBuilder.append("\"s\":");
                    stringBuilder.append("\"");
                    stringBuilder.append(fileSize);
                    stringBuilder.append("\"");

                    stringBuilder.append("}");
                    // A comma follows every object except the last, so three files give
                    // {...},{...},{...}.
                    if (i != files.length-1) {
                        stringBuilder.append(",");
                    }
                }
            }

            stringBuilder.append("]");

            // The indicator stays up until didGetModifiedImages or failedToGetModifiedImages hides
            // it, or until the item search finishes.
            OCNIndicator.show(this);

            service.getModifiedImages(xmlString, stringBuilder.toString(), this);

        } else if (imagesSyncStatus == IMAGES_SYNC_STATUS_RUNNING) {
            // Pausing only flips the state. A request already sent still completes, and the
            // checkProgress call from its callback stops without sending another.
            imagesSyncStatus = IMAGES_SYNC_STATUS_PAUSED;
        } else {
            imagesSyncStatus = IMAGES_SYNC_STATUS_RUNNING;
            // A request made before the pause goes on from its answer.
            if (!isWaitingForService) checkProgress();
        }

        // Redraws the button for the state this call left. After the not-started branch it still
        // shows start, because running is only set when the confirmation is accepted.
        reloadProgressViews();
    }

    @Override
    public void didGetModifiedImages(ArrayList<FileInfo> fileInfoArrayList) {
        // An empty answer ends the attempt here with a toast, and the state stays not started.
        if (fileInfoArrayList.size() == 0) {
            OCNIndicator.hide(this);
            Toast.makeText(this, R.string.there_is_no_changes, Toast.LENGTH_SHORT).show();
        } else {
            // sync action 1: download
            imagesToDownloadArray = Lists.newArrayList(Collections2.filter(fileInfoArrayList, new Predicate<FileInfo>() {
                @Override
                public boolean apply(@Nullable FileInfo fileInfo) {
                    return fileInfo != null && fileInfo.getSyncAction() == FileInfo.SYNC_ACTION_DOWNLOAD;
                }
            }));

            // sync action 2: upload
            imagesToUploadArray = Lists.newArrayList(Collections2.filter(fileInfoArrayList, new Predicate<FileInfo>() {
                @Override
                public boolean apply(@Nullable FileInfo fileInfo) {
                    return fileInfo != null && fileInfo.getSyncAction() == FileInfo.SYNC_ACTION_UPLOAD;
                }
            }));

            // sync action 3: delete
            imagesToDeleteArray = Lists.newArrayList(Collections2.filter(fileInfoArrayList, new Predicate<FileInfo>() {
                @Override
                public boolean apply(@Nullable FileInfo fileInfo) {
                    return fileInfo != null && fileInfo.getSyncAction() == FileInfo.SYNC_ACTION_DELETE;
                }
            }));

            // sync action 4: replace
            imagesToReplaceArray = Lists.newArrayList(Collections2.filter(fileInfoArrayList, new Predicate<FileInfo>() {
                @Override
                public boolean apply(@Nullable FileInfo fileInfo) {
                    return fileInfo != null && fileInfo.getSyncAction() == FileInfo.SYNC_ACTION_REPLACE;
                }
            }));

            // These totals are provisional, because the item search below may narrow the queues
            // and set the totals again.
            imagesToDownloadCount = imagesToDownloadArray.size();
            imagesToUploadCount = imagesToUploadArray.size();
            imagesToDeleteCount = imagesToDeleteArray.size();
            imagesToReplaceCount = imagesToReplaceArray.size();

            // The item search runs only when filtering is on and at least one property list is
            // chosen. Otherwise the unfiltered queues go straight to confirmation.
            if (filterItemsSwitch.isChecked() && (brands.size() > 0 || countries.size() > 0 || seasons.size() > 0 || types.size() > 0 || departments.size() > 0 || fabrics.size() > 0 || items.size() > 0 || years.size() > 0)) {
                service.searchItems(brands, countries, seasons, types, departments, fabrics, items, years, this);
            } else {
                OCNIndicator.hide(this);
                showConfirmationMessage();
            }

        }
    }

    /**
     * Keeps only the queue entries whose name up to the first dot is among the returned numbers,
     * keeping their order. For example, 123.jpg becomes 123 and stays only if 123 is in the list;
     * a name with no dot is compared whole.
     */
    @Override
    public void didGetItemsComputerNumbers(ArrayList<String> computerNumbers) {
        if (computerNumbers.size() > 0) {
            ArrayList<FileInfo> filteredImagesToDownloadArray = new ArrayList<>();
            ArrayList<FileInfo> filteredImagesToUploadArray = new ArrayList<>();
            ArrayList<FileInfo> filteredImagesToDeleteArray = new ArrayList<>();
            ArrayList<FileInfo> filteredImagesToReplaceArray = new ArrayList<>();

            for (FileInfo fileInfo : imagesToDownloadArray) {
                // contains walks the list, so each check costs one pass over computerNumbers.
                if (computerNumbers.contains(fileInfo.getName().split("\\.")[0])) {
                    filteredImagesToDownloadArray.add(fileInfo);
                }
            }
            for (FileInfo fileInfo : imagesToUploadArray) {
                if (computerNumbers.contains(fileInfo.getName().split("\\.")[0])) {
                    filteredImagesToUploadArray.add(fileInfo);
                }
            }
            for (FileInfo fileInfo : imagesToDeleteArray) {
                if (computerNumbers.contains(fileInfo.getName().split("\\.")[0])) {
                    filteredImagesToDeleteArray.add(fileInfo);
                }
            }
            for (FileInfo fileInfo : imagesToReplaceArray) {
                if (computerNumbers.contains(fileInfo.getName().split("\\.")[0])) {
                    filteredImagesToReplaceArray.add(fileInfo);
                }
            }

            imagesToDownloadArray = filteredImagesToDownloadArray;
            imagesToUploadArray = filteredImagesToUploadArray;
            imagesToDeleteArray = filteredImagesToDeleteArray;
            imagesToReplaceArray = filteredImagesToReplaceArray;

        } else {
            // An empty search result empties every queue, so showConfirmationMessage reports that
            // no items match the selected filters.
            imagesToDownloadArray = new ArrayList<>();
            imagesToUploadArray = new ArrayList<>();
            imagesToDeleteArray = new ArrayList<>();
            imagesToReplaceArray = new ArrayList<>();
        }

        // The totals are taken again from the narrowed queues, so the progress counts only the
        // filtered images.
        imagesToDownloadCount = imagesToDownloadArray.size();
        imagesToUploadCount = imagesToUploadArray.size();
        imagesToDeleteCount = imagesToDeleteArray.size();
        imagesToReplaceCount = imagesToReplaceArray.size();

        OCNIndicator.hide(this);
        showConfirmationMessage();
    }

    /**
     * Writes one line per non-empty queue, using the singular string at exactly one and there-are
     * plus number plus suffix otherwise. With 1 download and 3 uploads, the message is the
     * one-download line, then the three-uploads line, then the proceed question.
     */
    private void showConfirmationMessage() {
        String messageText = "";
        String proceedQuestion = "";
        // When nothing is left to do, no dialog opens and the state stays not started. The message
        // then depends on whether the filter switch is on.
        if (imagesToDownloadCount + imagesToUploadCount + imagesToDeleteCount + imagesToReplaceArray.size() > 0) {
            if (imagesToDownloadCount == 1) {
                messageText = getString(R.string.there_is_one_image_to_download) + "\n";
            } else if (imagesToDownloadCount > 0){
                messageText = getString(R.string.there_are) + imagesToDownloadCount + getString(R.string.images_to_download) + "\n";
            }

            if (imagesToUploadCount == 1) {
                messageText = messageText + getString(R.string.there_is_one_image_to_upload) + "\n";
            } else if (imagesToUploadCount > 0){
                messageText = messageText + getString(R.string.there_are) + imagesToUploadCount + getString(R.string.images_to_upload) + "\n";
            }

            if (imagesToDeleteCount == 1) {
                messageText = messageText + getString(R.string.there_is_one_image_to_delete) + "\n";
            } else if (imagesToDeleteCount > 0){
                messageText = messageText + getString(R.string.there_are) + imagesToDeleteCount + getString(R.string.images_to_delete) + "\n";
            }

            if (imagesToReplaceCount == 1) {
                messageText = messageText + getString(R.string.there_is_one_image_to_replace) + "\n";
            } else if (imagesToReplaceCount > 0){
                messageText = messageText + getString(R.string.there_are) + imagesToReplaceCount + getString(R.string.images_to_replace) + "\n";
            }

            proceedQuestion = getString(R.string.proceed_question);

            new AlertDialog.Builder(this)
                    .setTitle(R.string.sync)
                    .setMessage(messageText + proceedQuestion)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        // Yes sets the state to running, redraws the button and starts the first
                        // queue head. No leaves the state not started, and the next start rebuilds
                        // the queues from a fresh service answer.
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            imagesSyncStatus = IMAGES_SYNC_STATUS_RUNNING;
                            reloadProgressViews();
                            checkProgress();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        } else {

            if (filterItemsSwitch.isChecked()) {
                OCNAlert.showMessage(this, getString(R.string.no_items_match_selected_search_filters));
            } else {
                OCNAlert.showMessage(this, getString(R.string.all_images_are_up_to_date));
            }

        }
    }

    /**
     * Maps the state to the button's title and colour: start on the default colour, pause on
     * orange, continue on green. The progress bar is shown while running and hidden while paused,
     * and in the not-started state its visibility is left as it was.
     */
    private void reloadProgressViews() {
        int backgroundColor = ContextCompat.getColor(this, R.color.view_text);
        String title = getString(R.string.start);

        if (imagesSyncStatus == IMAGES_SYNC_STATUS_RUNNING) {
            backgroundColor = ContextCompat.getColor(this, R.color.orange900);
            title = getString(R.string.pause);
        } else if (imagesSyncStatus == IMAGES_SYNC_STATUS_PAUSED) {
            backgroundColor = ContextCompat.getColor(this, R.color.green700);
            title = getString(R.string.continue_sync);
        }

        showReportButton.setText(title);
        showReportButton.setBackgroundColor(backgroundColor);

        if (imagesSyncStatus == IMAGES_SYNC_STATUS_RUNNING) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (imagesSyncStatus == IMAGES_SYNC_STATUS_PAUSED) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the run forward by one step. Queues are served in a fixed order: downloads, uploads,
     * deletes, then replacements. A queue is reached only when every earlier counter equals its
     * total. Each network step sends one request for the queue head and returns, and the callback
     * removes the head, raises the counter and calls this method again.
     */
    private void checkProgress() {
        // The flag is cleared on every entry, because each caller is either a service reply or a
        // fresh start, so no request is pending here. While paused, nothing new is sent.
        isWaitingForService = false;
        if (imagesSyncStatus == IMAGES_SYNC_STATUS_PAUSED) return;

        // With 2 downloads, 1 upload and 2 replacements, and 3 of them handled, the text reads
        // image 3 out of 5.
        int totalDoneOperations = downloadedImagesCount + uploadedImagesCount + deletedImagesCount + replacedImagesCount;
        int totalImagesOperationsToDo = imagesToDownloadCount + imagesToUploadCount + imagesToDeleteCount + imagesToReplaceCount;

        progressTextView.setText(getString(R.string.image) + totalDoneOperations + getString(R.string.out_of) + totalImagesOperationsToDo);

        if (totalDoneOperations < totalImagesOperationsToDo) {
            progressViewsHolder.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (downloadedImagesCount < imagesToDownloadCount) {
            FileInfo fileInfo = imagesToDownloadArray.get(0);
            progressMessageTextView.setText(getString(R.string.downloading) + " " + fileInfo.getName());

            // The service is asked by the name up to its first dot. The reply goes to
            // didGetImageWithName or one of the two failure callbacks.
            String computerNumber = fileInfo.getName().split("\\.")[0];
            isWaitingForService = true;
            service.getImage(computerNumber, this);

        } else if (uploadedImagesCount < imagesToUploadCount) {
            FileInfo fileInfo = imagesToUploadArray.get(0);
            progressMessageTextView.setText(getString(R.string.uploading) + " " + fileInfo.getName());

            File imagePath = AppController.getInstance().getImagePath(fileInfo.getName(), this);
            // The local file is decoded to a bitmap and turned back into bytes by ImageUtils
            // before upload. The bytes are sent with the file's name and last-modified time.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath.getAbsolutePath());
            byte[] byteArray = ImageUtils.getInstance().bitmapToByteArray(bitmap);

            isWaitingForService = true;
            service.uploadImage(imagePath.getName(), byteArray, new Date(imagePath.lastModified()), this);

        } else if (deletedImagesCount < imagesToDeleteCount) {
            FileInfo fileInfo = imagesToDeleteArray.get(0);
            progressMessageTextView.setText(getString(R.string.deleting) + " " + fileInfo.getName());

            // Deletion is local and synchronous, so the head is removed and the next step runs at
            // once through recursion, with no service callback. A file already gone counts as
            // deleted; one that cannot be deleted counts as failed.
            File imagePath = AppController.getInstance().getImagePath(fileInfo.getName(), this);
            if (!imagePath.delete() && imagePath.exists()) failedImagesCount++;
            imagesToDeleteArray.remove(0);
            deletedImagesCount++;
            checkProgress();
        } else if (replacedImagesCount < imagesToReplaceCount) {
            FileInfo fileInfo = imagesToReplaceArray.get(0);
            progressMessageTextView.setText(getString(R.string.replacing) + " " + fileInfo.getName());

            // A replacement fetches through the same getImage call as a download. The callbacks
            // tell the two apart by whether every download is finished.
            String computerNumber = fileInfo.getName().split("\\.")[0];
            isWaitingForService = true;
            service.getImage(computerNumber, this);
        } else {
            // Every counter has reached its total, so the progress views are hidden and the state
            // returns to not started. The cached count is refreshed because downloads and
            // deletions change it.
            progressViewsHolder.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            imagesSyncStatus = IMAGES_SYNC_STATUS_NOT_STARTED;
            // The button is redrawn only when the alert completes, through this handler.
            OCNAlert.CompletionHandler reload = new OCNAlert.CompletionHandler() {
                @Override
                public void onCompletion() {
                    reloadProgressViews();
                }
            };
            // Images that failed were dropped from their queues, so the run does not report success.
            if (failedImagesCount > 0) OCNAlert.showErrorMessage(this, getString(R.string.some_images_couldnt_be_synced), true, reload);
            else OCNAlert.showSuccessMessage(this, getString(R.string.images_synced_successfully), true, reload);
            reloadCachedImagesCount();
        }
    }


    /**
     * A reply belongs to the download queue while downloads remain and to the replace queue
     * afterwards, matching the order in checkProgress. With 2 downloads and 1 replacement, the
     * first two replies raise downloadedImagesCount to 2 and the third raises replacedImagesCount.
     */
    @Override
    public void didGetImageWithName(String name, Bitmap bitmap) {
            if (downloadedImagesCount != imagesToDownloadCount) {
                downloadedImagesCount = downloadedImagesCount + 1;
                imagesToDownloadArray.remove(0);

                checkProgress();
            } else {
                replacedImagesCount = replacedImagesCount + 1;
                imagesToReplaceArray.remove(0);

                checkProgress();
            }
    }

    /**
     * Uses the same routing as didGetImageWithName, but the image also counts as failed. It is
     * still removed from its queue, so the run moves on instead of retrying.
     */
    @Override
    public void failedToGetImageWithName(String name) {
        failedImagesCount++;
        if (downloadedImagesCount != imagesToDownloadCount) {
            downloadedImagesCount = downloadedImagesCount + 1;
            imagesToDownloadArray.remove(0);

            checkProgress();
        } else {
            replacedImagesCount = replacedImagesCount + 1;
            imagesToReplaceArray.remove(0);

            checkProgress();
        }
    }

    /**
     * An image the server does not have is handled like a failed fetch: it is counted as failed,
     * dropped from its queue and skipped.
     */
    @Override
    public void noImageWithName(String name) {
        failedImagesCount++;
        if (downloadedImagesCount != imagesToDownloadCount) {
            downloadedImagesCount = downloadedImagesCount + 1;
            imagesToDownloadArray.remove(0);

            checkProgress();
        } else {
            replacedImagesCount = replacedImagesCount + 1;
            imagesToReplaceArray.remove(0);

            checkProgress();
        }
    }

    /**
     * Only the upload queue reaches this callback, so the head of that queue is the image just
     * sent.
     */
    @Override
    public void didUploadImageWithName(String name) {
        uploadedImagesCount = uploadedImagesCount + 1;
        imagesToUploadArray.remove(0);

        checkProgress();
    }

    /**
     * A failed upload is dropped and counted as failed, and the run goes on with the next head.
     */
    @Override
    public void failedToUploadImageWithName(String name) {
        failedImagesCount++;
        uploadedImagesCount = uploadedImagesCount + 1;
        imagesToUploadArray.remove(0);

        checkProgress();
    }

    /**
     * Ends the start attempt by hiding the indicator and showing the service's error text. The
     * state stays not started, so start can be pressed again.
     */
    @Override
    public void failedToGetModifiedImages(String error) {
        OCNIndicator.hide(this);
        OCNAlert.showErrorMessage(this, error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted filter result replaces the nine selection lists. A cancelled filter
        // screen keeps the previous lists and leaves the switch on.
        if (requestCode == REQUEST_CODE_ITEMS_FILTER && resultCode == RESULT_OK) {
            items = (ArrayList<Item>) data.getSerializableExtra("ITEMS");
            seasons = (ArrayList<Season>) data.getSerializableExtra("SEASONS");
            departments = (ArrayList<MaterialDepartment>) data.getSerializableExtra("DEPARTMENTS");
            countries = (ArrayList<Country>) data.getSerializableExtra("COUNTRIES");
            brands = (ArrayList<Brand>) data.getSerializableExtra("BRANDS");
            fabrics = (ArrayList<Fabric>) data.getSerializableExtra("FABRICS");
            types = (ArrayList<MaterialType>) data.getSerializableExtra("TYPES");
            suppliers = (ArrayList<Supplier>) data.getSerializableExtra("SUPPLIERS");
            years = (ArrayList<Integer>) data.getSerializableExtra("YEARS");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_sync_main);

        // The service and the filter lists are created before findViews. The lists must be
        // non-null before any sync answer checks their sizes, and the views must be bound before
        // the cached count is shown.
        service = new OceanService(this);
        initPropertiesArrays();
        findViews();

        reloadCachedImagesCount();

        // Keeps the screen on for as long as this window is visible, including through the whole
        // sync.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar home button goes through onBackPressed, so both ways out use the same
            // slide animation.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish comes first, and the transition override that follows applies to this closing.
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
