/*
 * Lets the user find materials that have no photo and attach one. A search sends the current
 * filter lists to OceanService, and the returned materials are shown through
 * PhotolessItemsEListAdapter, whose tap callback sets the selected material. The photo comes
 * either from the camera, which writes into a file this activity creates, or from a content
 * picker, and is decoded into imageBitmap. Upload saves, compresses and sends the photo, and on
 * success the material is dropped from the list. Filter criteria are edited in ItemsFilterActivity
 * and come back through onActivityResult, and turning the switch off resets them all to empty
 * lists.
 */
package com.bribevo.oceannet.photoless_items;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;
import com.bribevo.oceannet.items_filter.ItemsFilterActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import modals.Brand;
import modals.Country;
import modals.Fabric;
import modals.FilterSpecifier;
import modals.Item;
import modals.Material;
import modals.MaterialDepartment;
import modals.MaterialType;
import modals.Season;
import modals.Supplier;

import ocean_service.OceanService;

import tools.AppController;
import tools.ImageUtils;
import tools.OCNAlert;
import tools.OCNIndicator;

public class PhotolessItemsMainActivity extends LocalizationActivity implements View.OnClickListener,
        OceanService.GetPhotolessItemsHandler, OceanService.UploadImageHandler,
        PhotolessItemsEListAdapter.OnItemClickListener {

    private SwitchCompat filterItemsSwitch;
    private Button editButton;
    private Button searchButton;
    private ExpandableListView expandableListView;
    private Button takePictureButton;
    private Button pickPictureButton;
    private Button uploadButton;
    private ImageView imageView;

    /**
     * Filter criteria sent with each search. They are empty after initPropertiesArrays and are
     * replaced wholesale by the lists the filter screen returns.
     */
    private ArrayList<Item> items;
    private ArrayList<Season> seasons;
    private ArrayList<MaterialDepartment> departments;
    private ArrayList<Country> countries;
    private ArrayList<Brand> brands;
    private ArrayList<Fabric> fabrics;
    private ArrayList<MaterialType> types;
    private ArrayList<Supplier> suppliers;
    private ArrayList<Integer> years;
    /**
     * Current search result. The adapter is given this same list reference, so the positions it
     * reports index into this list.
     */
    private ArrayList<Material> materials;

    /**
     * Material chosen in the list, and its index in materials. Taking, picking and uploading a
     * photo all refuse to run while selectedMaterial is null.
     */
    private Material selectedMaterial;
    private int selectedMaterialPosition;

    private OceanService service;
    /**
     * Photo waiting to be uploaded. It is cleared when a row is tapped, when a search returns and
     * after a successful upload, so a photo taken for one material is not left attached to the
     * next.
     */
    private Bitmap imageBitmap;

    /**
     * Request codes that onActivityResult uses to tell the three launched screens apart.
     */
    private final int REQUEST_IMAGE_CAPTURE = 1;
    private final int REQUEST_PICK_IMAGE = 2;
    private final int REQUEST_CODE_ITEMS_FILTER = 3;

    /**
     * Absolute path of the file the camera is asked to write into; onActivityResult reads the
     * photo from this path rather than from the result intent.
     */
    private String mCurrentPhotoPath;

    private void findViews() {
        editButton = findViewById(R.id.editButton);
        filterItemsSwitch = findViewById(R.id.filterItemsSwitch);
        searchButton = findViewById(R.id.searchButton);
        expandableListView = findViewById(R.id.expandableListView);
        takePictureButton = findViewById(R.id.takePictureButton);
        pickPictureButton = findViewById(R.id.pickPictureButton);
        uploadButton = findViewById(R.id.uploadButton);
        imageView = findViewById(R.id.imageView);

        editButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        takePictureButton.setOnClickListener(this);
        pickPictureButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        // Turning the switch on opens the filter screen. Turning it off discards all criteria, so
        // the next search runs with empty lists.
        filterItemsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    showItemsFilter();
                else
                    initPropertiesArrays();
            }
        });

        // The list is bound here, so materials must already be set before findViews runs, as
        // onCreate does.
        bindMaterialsList();
    }

    private void showItemsFilter() {

        Intent intent = new Intent(this, ItemsFilterActivity.class);
        ArrayList<FilterSpecifier> specifiers = new ArrayList<>(Arrays.asList(
                FilterSpecifier.item,
                FilterSpecifier.season,
                FilterSpecifier.department,
                FilterSpecifier.country,
                FilterSpecifier.brand,
                FilterSpecifier.fabric,
                FilterSpecifier.itemType,
                FilterSpecifier.year));
        intent.putExtra("SPECIFIERS", specifiers);

        // The current criteria are passed so the filter screen opens with the existing choices.
        // Intent extras are marshalled, so that screen works on copies, and changes return only
        // through onActivityResult.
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

    private void initPropertiesArrays() {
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
        // If the switch is already on, the filter screen opens directly. Otherwise checking the
        // switch fires its listener, which opens the screen, so either path opens it once.
        if (v == editButton) {
            if (filterItemsSwitch.isChecked())
                showItemsFilter();
            else
                filterItemsSwitch.setChecked(true);
        } else if (v == searchButton)
            searchPhotolessItems();
        else if (v == takePictureButton)
            takePicture();
        else if (v == pickPictureButton)
            pickPicture();
        else if (v == uploadButton)
            uploadPicture();
    }

    private void bindMaterialsList() {
        // A new adapter is made on each bind, which also drops any row highlight the old one held.
        // Expanding group 0 shows the rows without the user tapping the header.
        PhotolessItemsEListAdapter eListAdapter = new PhotolessItemsEListAdapter(this, materials, this);
        expandableListView.setAdapter(eListAdapter);
        expandableListView.expandGroup(0);
    }

    @Override
    public void didSelectItem(int position, Material material) {
        selectedMaterial = material;
        selectedMaterialPosition = position;
        // Any photo prepared for the previous material is discarded and the preview is reset.
        imageBitmap = null;
        imageView.setImageResource(R.drawable.no_image);
    }

    private void takePicture() {
        if (selectedMaterial == null)
            OCNAlert.showErrorMessage(this, getString(R.string.select_an_item_first));
        else {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // When no camera app can handle the intent, nothing is launched and no message is
            // shown.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // On failure photoFile stays null, so the capture is skipped after the error
                    // is shown.
                    OCNAlert.showErrorMessage(this, ex.getLocalizedMessage());
                }
                if (photoFile != null) {
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws. The content URI lets the camera app write into this
                    // app's own pictures directory.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.bribevo.oceannet",
                            photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            }
        }
    }

    private File createImageFile() throws IOException {
        // A fixed English locale keeps the timestamp digits ASCII whatever the device language.
        // createTempFile then inserts a unique number between the prefix and .jpg.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void pickPicture() {
        if (selectedMaterial == null)
            OCNAlert.showErrorMessage(this, getString(R.string.select_an_item_first));
        else {
            Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
            getIntent.setType("image/*");

            Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");

            // The chooser offers ACTION_GET_CONTENT handlers plus the gallery picker added as an
            // initial intent, both limited to images.
            Intent chooserIntent = Intent.createChooser(getIntent, getString(R.string.select_image));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});

            startActivityForResult(chooserIntent, REQUEST_PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            // A cancelled capture fails the RESULT_OK check, which leaves the previous image and
            // preview in place.
            imageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
            imageView.setImageBitmap(imageBitmap);
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            if (imageUri == null)
                return;
            try {
                imageBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                imageView.setImageBitmap(imageBitmap);
            } catch (IOException e) {
                e.printStackTrace();
                OCNAlert.showErrorMessage(this, e.getLocalizedMessage());
            }
        } else if (requestCode == REQUEST_CODE_ITEMS_FILTER && resultCode == Activity.RESULT_OK) {
            // These lists replace the current criteria but do not start a search; the search
            // button must be pressed to apply them.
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

    private void uploadPicture() {
        if (selectedMaterial == null)
            OCNAlert.showErrorMessage(this, getString(R.string.select_an_item_first));
        else if (imageBitmap == null)
            OCNAlert.showErrorMessage(this, getString(R.string.pick_before_uploading));
        else {
            // A setting of 0 maps to 800, 1 maps to 1024, and any other value maps to 1920. For
            // example, a setting of 1 passes 1024 as the limit to getCompressedBitmap.
            int compressLimit = AppController.getInstance().getSettings(this).imageUploadQuality;

            float maxCompressedImageSize;
            if (compressLimit == 0)
                maxCompressedImageSize = 800;
            else if (compressLimit == 1)
                maxCompressedImageSize = 1024;
            else maxCompressedImageSize = 1920;

            // The full image is saved first under the computer number plus .jpg, and the
            // compressed bitmap is then read from that saved file, so the save must come before
            // the compression.
            ImageUtils.saveImageLocally(this, imageBitmap, this.selectedMaterial.getComputerNo() + ".jpg");
            Bitmap bitmapToSend = ImageUtils.getInstance().getCompressedBitmap(AppController.getInstance().getImagePath(this.selectedMaterial.getComputerNo() + ".jpg", this).getAbsolutePath(), maxCompressedImageSize);

            byte[] bytes = ImageUtils.getInstance().bitmapToByteArray(bitmapToSend);
            OCNIndicator.show(this);
            // The loading indicator stays up until one of the two upload callbacks hides it.
            service.uploadImage(this.selectedMaterial.getComputerNo(), bytes, new Date(), this);
        }
    }

    @Override
    public void didUploadImageWithName(String imageName) {
        OCNIndicator.hide(this);
        OCNAlert.showSuccessMessage(this, getString(R.string.image_uploaded_success), true, new OCNAlert.CompletionHandler() {
            @Override
            public void onCompletion() {
                // Runs only after the success message is dismissed. The stored position comes from
                // the last tap, and it indexes materials because the adapter shares that list.
                materials.remove(selectedMaterialPosition);
                selectedMaterialPosition = 0;
                selectedMaterial = null;
                imageBitmap = null;
                imageView.setImageResource(R.drawable.no_image);
                bindMaterialsList();
            }
        });
    }

    @Override
    public void failedToUploadImageWithName(String imageName) {
        OCNIndicator.hide(this);
        OCNAlert.showErrorMessage(this, getString(R.string.failed_to_upload_image));
    }

    private void searchPhotolessItems() {
        OCNIndicator.show(this);
        // Empty lists are sent when no criteria are set. The result arrives in
        // didGetPhotolessItems or failedToGetPhotolessItems, and both hide the indicator.
        service.getPhotolessItems(brands, countries, seasons, types, departments, fabrics, items, years, this);
    }

    @Override
    public void didGetPhotolessItems(ArrayList<Material> materials) {
        OCNIndicator.hide(this);
        // The field is replaced rather than modified, so the old adapter keeps the old list until
        // bindMaterialsList hands the new list to a new adapter.
        this.materials = materials;
        selectedMaterial = null;
        imageBitmap = null;
        imageView.setImageResource(R.drawable.no_image);
        // An empty result shows a message but still rebinds, so the header shows a count of 0.
        if (materials.size() == 0)
            OCNAlert.showErrorMessage(this, getString(R.string.all_items_have_images));
        bindMaterialsList();
    }

    @Override
    public void failedToGetPhotolessItems(String message) {
        OCNIndicator.hide(this);
        OCNAlert.showErrorMessage(this, message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photoless_items);

        // Criteria and materials are created before findViews because findViews binds the adapter
        // to materials at once.
        initPropertiesArrays();

        service = new OceanService(this);
        materials = new ArrayList<>();

        findViews();

        // Keeps the screen awake while this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default exit transition with the given slide animations once the activity
        // finishes.
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
