/*
 * Lets the user pick item search filters (brand, department, item, season, year, origin, fabric,
 * type), run a search and return a chosen computer number to the screen that started it. Each
 * filter button sends an OceanService request with this activity as the handler. The matching
 * callback hides the progress indicator and shows a list dialog, and the pick is stored in a
 * selected* field and shown on screen. The search sends those fields' ids, and tapping a result
 * returns the number plus every current selection through setResult. onCreate restores the
 * selections from the launch intent before onResume redraws them.
 */
package com.bribevo.oceannet.item_card;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

import java.util.ArrayList;

import modals.Brand;
import modals.Country;
import modals.Fabric;
import modals.Item;
import modals.MaterialDepartment;
import modals.MaterialType;
import modals.Season;

import ocean_service.OceanService;

import tools.AppController;
import tools.OCNAlert;
import tools.OCNIndicator;

/**
 * Acts as the callback target for every OceanService request it makes and for row taps in the
 * result list, so each request and its response are handled in this one object.
 */
public class ItemCardAdvSearchActivity extends LocalizationActivity implements View.OnClickListener, OceanService.GetBrandsHandler, OceanService.GetFabricsHandler, OceanService.GetMaterialTypesHandler, OceanService.GetMaterialDepartmentsHandler, OceanService.GetCountriesHandler, OceanService.GetSeasonsHandler, OceanService.GetItemsHandler, OceanService.GetYearsHandler, OceanService.SearchItemsHandler, ItemCardAdvSearchListAdapter.OnItemClickListener {

    private TextView brandTitleTextView;
	private EditText brandSearchEditText;
	private ImageButton brandSearchButton;
    /**
     * Created in onCreate and used by onClick for every list fetch and for the search.
     */
    private OceanService service;
    private TextView departmentTitleTextView;
    private TextView itemTitleTextView;
    private TextView seasonTitleTextView;
    private TextView yearTitleTextView;
    private TextView originTitleTextView;
    private TextView fabricTitleTextView;
    private TextView typeTitleTextView;
    private TextView departmentButton;
    private TextView itemButton;
    private TextView seasonButton;
    private TextView yearButton;
    private TextView originButton;
    private TextView fabricButton;
    private TextView typeButton;
    private ListView computerNoListView;
    private ImageButton searchItemsButton;
    /**
     * Current filter choices; null means the filter is unset, and it then goes to searchItems as a
     * null id.
     */
    private MaterialDepartment selectedMaterialDepartment;
    private MaterialType selectedMaterialType;
    private Country selectedOrigin;
    private Fabric selectedFabric;
    private Season selectedSeason;
    /**
     * 0 marks no year chosen: it is the intent default, the value clear resets to, and the value
     * that leaves YEAR out of the result and shows the choose text.
     */
    private int selectedYear;
    private Item selectedItem;
    private Brand selectedBrand;
    /**
     * Last search result, kept so it can be returned to the caller and redrawn by reloadViews; it
     * stays null when neither the launch intent nor a search supplied it.
     */
    private ArrayList<String> computerNumbersArray;

    /**
     * Binds the layout views and sends clicks from the brand search, each filter button and the
     * search button to onClick; must run after setContentView and before reloadViews writes into
     * these views.
     */
    private void findViews() {

        // Find title views and brand search
        brandTitleTextView = findViewById(R.id.brandTitleTextView);
        brandSearchEditText = findViewById(R.id.brandSearchEditText);
        brandSearchButton = findViewById(R.id.brandSearchButton);
        departmentTitleTextView = findViewById(R.id.departmentTitleTextView);
        itemTitleTextView = findViewById(R.id.itemTitleTextView);
        seasonTitleTextView = findViewById(R.id.seasonTitleTextView);
        yearTitleTextView = findViewById(R.id.yearTitleTextView);
        originTitleTextView = findViewById(R.id.originTitleTextView);
        fabricTitleTextView = findViewById(R.id.fabricTitleTextView);
        typeTitleTextView = findViewById(R.id.typeTitleTextView);

		departmentButton = findViewById(R.id.departmentButton);
		itemButton = findViewById(R.id.itemButton);
		seasonButton = findViewById(R.id.seasonButton);
		yearButton = findViewById(R.id.yearButton);
		originButton = findViewById(R.id.originButton);
		fabricButton = findViewById(R.id.fabricButton);
		typeButton = findViewById(R.id.typeButton);
		computerNoListView = findViewById(R.id.computerNoListView);
        searchItemsButton = findViewById(R.id.searchItemsButton);

		// Other
        brandSearchButton.setOnClickListener(this);
        departmentButton.setOnClickListener(this);
        itemButton.setOnClickListener(this);
        seasonButton.setOnClickListener(this);
        yearButton.setOnClickListener(this);
        originButton.setOnClickListener(this);
        fabricButton.setOnClickListener(this);
        typeButton.setOnClickListener(this);
        searchItemsButton.setOnClickListener(this);

    }

	@Override
	public void onClick(View v) {

		// Shown before any branch runs; the service callback for that request hides it again.
		OCNIndicator.show(this);

		if (v == brandSearchButton){
			// Brands are the only list filtered by typed text; the other lists are requested with
			// a null argument.
			service.getBrands(brandSearchEditText.getText().toString(), this);

		} else if (v == departmentButton){
			service.getMaterialDepartments(null, this);

		} else if (v == itemButton){
			service.getItems(null, this);

		} else if (v == seasonButton){
			service.getSeasons(null, this);

		} else if (v == yearButton){
			service.getYears(null, this);

		} else if (v == originButton){
			service.getCountries(null, this);

		} else if (v == fabricButton){
			service.getFabrics(null, this);

		} else if (v == typeButton){
			service.getMaterialTypes(null, this);

		} else if (v == searchItemsButton){

            // Each unset filter becomes a null id, e.g. with only a season chosen, every id except
            // seasonId is null.
            String brandId = selectedBrand == null ? null : selectedBrand.getId();
            String originId = selectedOrigin == null ? null : selectedOrigin.getId();
            String seasonId = selectedSeason == null ? null : selectedSeason.getId();
            String fabricId = selectedFabric == null ? null : selectedFabric.getId();
            String typeId = selectedMaterialType == null ? null : selectedMaterialType.getId();
            String itemId = selectedItem == null ? null : selectedItem.getId();
            String mainCatId = selectedMaterialDepartment == null ? null : selectedMaterialDepartment.getId();

			// Arguments go in the order brand, origin, season, type, department, fabric, item,
			// year, which is not the order the ids are computed above; year is 0 when none is
			// chosen.
			service.searchItems(brandId, originId, seasonId, typeId, mainCatId, fabricId, itemId, selectedYear, this);

		}

	}

    /**
     * Stores the result and always replaces the list adapter, so an empty result empties the shown
     * list and also raises an error alert.
     */
    @Override
    public void didGetItemsComputerNumbers(ArrayList<String> computerNumbersArray) {
        OCNIndicator.hide(this);
        this.computerNumbersArray = computerNumbersArray;

        if(computerNumbersArray.size() == 0){
            OCNAlert.showErrorMessage(this, getString(R.string.no_items_match_search_criteria));
        }

        ItemCardAdvSearchListAdapter adapter = new ItemCardAdvSearchListAdapter(this, this.computerNumbersArray, this);
        computerNoListView.setAdapter(adapter);
    }

    @Override
    public void didSelectItem(int position, String computerNumber) {

        // Uses the same extra keys that onCreate reads, so passing these extras into the next
        // launch restores every filter and the last result list.
        Intent intent = new Intent();
        intent.putExtra("COMPUTER_NO", computerNumber);

        if (selectedMaterialDepartment != null) intent.putExtra("DEPARTMENT", selectedMaterialDepartment);
        if (selectedMaterialType != null) intent.putExtra("TYPE", selectedMaterialType);
        if (selectedOrigin != null) intent.putExtra("COUNTRY", selectedOrigin);
        if (selectedFabric != null) intent.putExtra("FABRIC", selectedFabric);
        if (selectedSeason != null) intent.putExtra("SEASON", selectedSeason);
        // An omitted YEAR reads back as 0 through the getIntExtra default in onCreate.
        if (selectedYear != 0) intent.putExtra("YEAR", selectedYear);
        if (selectedItem != null) intent.putExtra("ITEM", selectedItem);
        if (selectedBrand != null) intent.putExtra("BRAND", selectedBrand);
        if (computerNumbersArray != null) intent.putExtra("COMPUTER_NUMBERS", computerNumbersArray);

        // setResult must come before finish so the caller receives RESULT_OK together with these
        // extras.
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Labels are added in the same order as departments, so the dialog row index which selects the
     * matching object.
     */
    @Override
	public void didGetMaterialDepartments(final ArrayList<MaterialDepartment> departments) {
        OCNIndicator.hide(this);

		ArrayList<String> spinnerArray = new ArrayList<>();
        for (MaterialDepartment department : departments) {
            spinnerArray.add(department.getLocalizedName());
        }

		AlertDialog.Builder builder = new AlertDialog.Builder(ItemCardAdvSearchActivity.this);
		builder.setTitle(R.string.select_a_department);

		builder.setItems(spinnerArray.toArray(new CharSequence[spinnerArray.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

                // Picking only updates the field and the button text; no new search is started.
                ItemCardAdvSearchActivity.this.selectedMaterialDepartment = departments.get(which);
                departmentButton.setText(selectedMaterialDepartment.getLocalizedName());

			}
		});

		builder.show();
	}

	@Override
	public void failedToGetMaterialDepartments() {
        OCNIndicator.hide(this);
	}

	/**
	 * Same pick-list flow as departments: the row index maps straight into materialTypes.
	 */
	@Override
	public void didGetMaterialTypes(final ArrayList<MaterialType> materialTypes) {
        OCNIndicator.hide(this);

        ArrayList<String> spinnerArray = new ArrayList<>();
        for (MaterialType type : materialTypes) {
            spinnerArray.add(type.getLocalizedName());
        }

		AlertDialog.Builder builder = new AlertDialog.Builder(ItemCardAdvSearchActivity.this);
		builder.setTitle(R.string.select_a_type);

		builder.setItems(spinnerArray.toArray(new CharSequence[spinnerArray.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

                ItemCardAdvSearchActivity.this.selectedMaterialType = materialTypes.get(which);
                typeButton.setText(selectedMaterialType.getLocalizedName());

			}
		});

		builder.show();
	}

	@Override
	public void failedToGetMaterialTypes() {
        OCNIndicator.hide(this);
	}

	/**
	 * Builds the origin pick list; country order and label order match, so which indexes countries
	 * directly.
	 */
	@Override
	public void didGetCountries(final ArrayList<Country> countries) {
        OCNIndicator.hide(this);

        ArrayList<String> spinnerArray = new ArrayList<>();
        for (Country country : countries) {
            spinnerArray.add(country.getLocalizedName());
        }

		AlertDialog.Builder builder = new AlertDialog.Builder(ItemCardAdvSearchActivity.this);
		builder.setTitle(R.string.select_an_origin);

		builder.setItems(spinnerArray.toArray(new CharSequence[spinnerArray.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

                ItemCardAdvSearchActivity.this.selectedOrigin = countries.get(which);
                originButton.setText(selectedOrigin.getLocalizedName());

			}
		});

		builder.show();
	}

	@Override
	public void failedToGetCountries() {
        OCNIndicator.hide(this);
	}

	/**
	 * Fabric pick list; the row index maps straight into fabrics.
	 */
	@Override
	public void didGetFabrics(final ArrayList<Fabric> fabrics) {
        OCNIndicator.hide(this);

        ArrayList<String> spinnerArray = new ArrayList<>();
        for (Fabric fabric : fabrics) {
            spinnerArray.add(fabric.getLocalizedName());
        }

		AlertDialog.Builder builder = new AlertDialog.Builder(ItemCardAdvSearchActivity.this);
		builder.setTitle(R.string.select_a_fabric);

		builder.setItems(spinnerArray.toArray(new CharSequence[spinnerArray.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

                ItemCardAdvSearchActivity.this.selectedFabric = fabrics.get(which);
                fabricButton.setText(selectedFabric.getLocalizedName());

			}
		});

		builder.show();
	}

	@Override
	public void failedToGetFabrics() {
        OCNIndicator.hide(this);
	}

	/**
	 * Season pick list; the row index maps straight into seasons.
	 */
	@Override
	public void didGetSeasons(final ArrayList<Season> seasons) {
        OCNIndicator.hide(this);

        ArrayList<String> spinnerArray = new ArrayList<>();
        for (Season season : seasons) {
            spinnerArray.add(season.getLocalizedName());
        }

		AlertDialog.Builder builder = new AlertDialog.Builder(ItemCardAdvSearchActivity.this);
		builder.setTitle(R.string.select_a_season);

		builder.setItems(spinnerArray.toArray(new CharSequence[spinnerArray.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

                ItemCardAdvSearchActivity.this.selectedSeason = seasons.get(which);
                seasonButton.setText(selectedSeason.getLocalizedName());

			}
		});

		builder.show();
	}

	@Override
	public void failedToGetSeasons() {
        OCNIndicator.hide(this);
	}

	/**
	 * Brand results come from the typed search text, so the list holds only brands that match that
	 * query.
	 */
	@Override
	public void didGetBrands(final ArrayList<Brand> brands) {
        OCNIndicator.hide(this);

        ArrayList<String> spinnerArray = new ArrayList<>();
        for (Brand brand : brands) {
            spinnerArray.add(brand.getLocalizedName());
        }

		AlertDialog.Builder builder = new AlertDialog.Builder(ItemCardAdvSearchActivity.this);
		builder.setTitle(R.string.select_a_brand);

		builder.setItems(spinnerArray.toArray(new CharSequence[spinnerArray.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

                ItemCardAdvSearchActivity.this.selectedBrand = brands.get(which);
                // The brand choice is shown in the title view, not a button; here it shows the
                // name alone, while reloadViews puts the brand_title text in front of it.
                brandTitleTextView.setText(selectedBrand.getLocalizedName());

			}
		});

		builder.show();
	}

	@Override
	public void failedToGetBrands() {
        OCNIndicator.hide(this);
	}

	/**
	 * Item pick list; the row index maps straight into items.
	 */
	@Override
	public void didGetItems(final ArrayList<Item> items) {
        OCNIndicator.hide(this);

        ArrayList<String> spinnerArray = new ArrayList<>();
        for (Item item : items) {
            spinnerArray.add(item.getLocalizedName());
        }

		AlertDialog.Builder builder = new AlertDialog.Builder(ItemCardAdvSearchActivity.this);
		builder.setTitle(R.string.select_an_item);

		builder.setItems(spinnerArray.toArray(new CharSequence[spinnerArray.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

                ItemCardAdvSearchActivity.this.selectedItem = items.get(which);
                itemButton.setText(selectedItem.getLocalizedName());

			}
		});

		builder.show();
	}

	@Override
	public void failedToGetItems() {
        OCNIndicator.hide(this);
	}

	@Override
	public void didGetYears(final int[] years) {
        OCNIndicator.hide(this);

        // Declared final so the listener can reuse the already formatted label as the button text.
        final ArrayList<String> spinnerArray = new ArrayList<>();
        for (int year : years) {
            spinnerArray.add(Integer.toString(year));
        }

		AlertDialog.Builder builder = new AlertDialog.Builder(ItemCardAdvSearchActivity.this);
		builder.setTitle(R.string.select_a_year);

		builder.setItems(spinnerArray.toArray(new CharSequence[spinnerArray.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

                // which indexes both years and spinnerArray, so the stored int and the shown text
                // always come from the same position.
                ItemCardAdvSearchActivity.this.selectedYear = years[which];
                yearButton.setText(spinnerArray.get(which));

			}
		});

		builder.show();
	}

    /**
     * Redraws every filter from the selected* fields, showing the choose text for unset ones, then
     * rebinds the result list; runs from onResume, after onCreate has restored the fields and
     * bound the views.
     */
    void reloadViews(){

        String chooseString = getString(R.string.choose);

        departmentButton.setText(selectedMaterialDepartment == null ? chooseString : selectedMaterialDepartment.getLocalizedName());
        typeButton.setText(selectedMaterialType == null ? chooseString : selectedMaterialType.getLocalizedName());
        originButton.setText(selectedOrigin == null ? chooseString : selectedOrigin.getLocalizedName());
        fabricButton.setText(selectedFabric == null ? chooseString : selectedFabric.getLocalizedName());
        seasonButton.setText(selectedSeason == null ? chooseString : selectedSeason.getLocalizedName());
        // When a brand is set, the title reads brand_title, a space, then the brand name.
        brandTitleTextView.setText(selectedBrand == null ? getString(R.string.brand_title) : getString(R.string.brand_title) + " " + selectedBrand.getLocalizedName());
        itemButton.setText(selectedItem == null ? chooseString : selectedItem.getLocalizedName());
        yearButton.setText(selectedYear == 0 ? chooseString : Integer.toString(selectedYear));

        // The adapter is rebuilt only for a non-empty list; a null or empty list leaves the list
        // view as it was.
        if (computerNumbersArray != null && computerNumbersArray.size() > 0){
            ItemCardAdvSearchListAdapter adapter = new ItemCardAdvSearchListAdapter(this, this.computerNumbersArray, this);
            computerNoListView.setAdapter(adapter);
        }

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews looks up any view in it.
		setContentView(R.layout.activity_adv_search_item_card);

        // Get Previous Values
        selectedMaterialDepartment = (MaterialDepartment) getIntent().getSerializableExtra("DEPARTMENT");
        selectedMaterialType = (MaterialType) getIntent().getSerializableExtra("TYPE");
        selectedOrigin = (Country) getIntent().getSerializableExtra("COUNTRY");
        selectedFabric = (Fabric) getIntent().getSerializableExtra("FABRIC");
        selectedSeason = (Season) getIntent().getSerializableExtra("SEASON");
        // A missing YEAR extra gives 0, the unset marker.
        selectedYear = getIntent().getIntExtra("YEAR", 0);
        selectedItem = (Item) getIntent().getSerializableExtra("ITEM");
        selectedBrand = (Brand) getIntent().getSerializableExtra("BRAND");
        // Unchecked cast; a missing extra leaves the list null, and reloadViews and didSelectItem
        // both check for that.
        computerNumbersArray = (ArrayList<String>) getIntent().getSerializableExtra("COMPUTER_NUMBERS");

        // Service
        service = new OceanService(this);

		// Find Views
		findViews();

	}

	@Override
	public void onResume() {
        super.onResume();

        // Sets this activity as the app-wide context each time it comes to the front, before the
        // views are redrawn.
        AppController.setContext(this);

        // Reload Views
        reloadViews();

    }

    // ===========================================================
    // Menu
    // ==========================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu provides the clearButton item handled below.
        getMenuInflater().inflate(R.menu.menu_item_card_adv_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Resets the filters to the state of a launch with no extras, but computerNumbersArray
            // and the list view are kept, so the last results can still be tapped.
            case R.id.clearButton:

                // Clear all variables
                selectedMaterialDepartment = null;
                selectedMaterialType = null;
                selectedOrigin = null;
                selectedFabric = null;
                selectedSeason = null;
                selectedYear = 0;
                selectedItem = null;
                selectedBrand = null;

                // Change texts
                departmentButton.setText(R.string.choose);
                typeButton.setText(R.string.choose);
                originButton.setText(R.string.choose);
                fabricButton.setText(R.string.choose);
                seasonButton.setText(R.string.choose);
                yearButton.setText(R.string.choose);
                itemButton.setText(R.string.choose);
                brandTitleTextView.setText(R.string.brand_title);
                Toast.makeText(this, R.string.properties_cleared_success, Toast.LENGTH_SHORT).show();

                return true;
            case android.R.id.home:

                // The up button goes through onBackPressed so it gets the same finish and
                // animation.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller gets RESULT_CANCELED with no extras; the
        // transition set after finish picks the closing animation.
        finish();
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

}
