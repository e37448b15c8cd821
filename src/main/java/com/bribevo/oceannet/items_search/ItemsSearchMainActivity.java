/*
 * Keeps one selection list per filter kind. The filter button sends all of them, together with the
 * filter kinds to show, to ItemsFilterActivity, and an OK result replaces them. The search button
 * passes the current lists to OceanService, whose callback lists the computer numbers it found.
 * Tapping a number opens its branch quantities through OCNPresenter.
 */
package com.bribevo.oceannet.items_search;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;
import com.bribevo.oceannet.items_filter.ItemsFilterActivity;
import com.bribevo.oceannet.main.OCNPresenter;

import java.util.ArrayList;
import java.util.Arrays;

import modals.Brand;
import modals.Country;
import modals.Fabric;
import modals.FilterSpecifier;
import modals.Item;
import modals.MaterialDepartment;
import modals.MaterialType;
import modals.Season;
import modals.Supplier;

import ocean_service.OceanService;

import tools.AppController;
import tools.OCNIndicator;

/**
 * Searches items by the values picked in the items filter, lists the matching computer numbers and
 * opens the branch quantities of a tapped one.
 */
public class ItemsSearchMainActivity extends LocalizationActivity implements View.OnClickListener,
        OceanService.SearchItemsHandler, ComputerNosListAdapter.OnItemClickListener {

    /**
     * Tags the filter launch so onActivityResult reads results only from the filter screen.
     */
    private final int REQUEST_CODE_ITEMS_FILTER = 1;
    private OceanService service;

    //filter arrays
    private ArrayList<Item> items = new ArrayList<>();
    private ArrayList<Season> seasons = new ArrayList<>();
    private ArrayList<MaterialDepartment> departments = new ArrayList<>();
    private ArrayList<Country> countries = new ArrayList<>();
    private ArrayList<Brand> brands = new ArrayList<>();
    private ArrayList<Fabric> fabrics = new ArrayList<>();
    private ArrayList<MaterialType> types = new ArrayList<>();
    private ArrayList<Supplier> suppliers = new ArrayList<>();
    private ArrayList<Integer> years = new ArrayList<>();

    private Button filterButton;
    private Button searchButton;
    private ListView computerNoListView;

    private void findViews() {
        filterButton = findViewById(R.id.filterButton);
        searchButton = findViewById(R.id.searchButton);
        computerNoListView = findViewById(R.id.computerNoListView);

        filterButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == filterButton) {
            Intent intent = new Intent(this, ItemsFilterActivity.class);
            // The SPECIFIERS list names which filter cards to show. The current selections follow,
            // one key per kind, so the filter screen opens with them already picked.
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
        } else if (v == searchButton) {
            // The indicator stays up until didGetItemsComputerNumbers hides it.
            OCNIndicator.show(this);
            service.searchItems(brands, countries, seasons, types, departments, fabrics, items, years, this);
        }
    }

    @Override
    public void didGetItemsComputerNumbers(ArrayList<String> computerNumbers) {
        OCNIndicator.hide(this);
        // An empty result still gets an adapter below, so the previous results are cleared while
        // the toast explains why the list is empty.
        if (computerNumbers.size() == 0) {
            Toast.makeText(this, R.string.no_results, Toast.LENGTH_SHORT).show();
        }
        // This activity is also the row listener, so a tap comes back to didSelectComputerNo.
        computerNoListView.setAdapter(new ComputerNosListAdapter(this, computerNumbers, this));
    }

    @Override
    public void didSelectComputerNo(String computerNo) {
        OCNPresenter.presentBranchesQuantities(this, computerNo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each list is replaced with the filter screen's version, so deselected values disappear
        // instead of being merged in.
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
        setContentView(R.layout.activity_items_search_main);
        // The service is created before findViews wires the buttons, so a tap can always reach it.
        service = new OceanService(this);
        findViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume hands this activity to AppController, so it refers to the screen resumed
        // last.
        AppController.setContext(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
