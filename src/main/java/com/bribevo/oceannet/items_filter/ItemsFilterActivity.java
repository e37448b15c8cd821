/*
 * Screen where the user builds filter selections, shown as a grid of cards with one card per
 * FilterSpecifier passed in the launching intent. findViews reads the specifiers and any earlier
 * chosen values from the intent extras, loads them into the adapter and marks cards that already
 * have values as expanded. A search tap on a card calls the matching OceanService endpoint. Its
 * callback either adds the single result or lets the user pick one from a dialog, and the choice
 * goes into the adapter's list for that filter. On back or the home button, the adapter's lists
 * are returned to the caller.
 */
package com.bribevo.oceannet.items_filter;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;

import java.io.Serializable;
import java.util.ArrayList;

import modals.Brand;
import modals.Country;
import modals.Fabric;
import modals.FilterSpecifier;
import modals.IndexPath;
import modals.Item;
import modals.MaterialDepartment;
import modals.MaterialType;
import modals.Season;
import modals.Supplier;

import ocean_service.OceanService;

import tools.OCNIndicator;
import tools.Tools;

/**
 * Acts as the adapter's click listener and as the handler for each OceanService lookup it starts,
 * so each request passes `this` and gets its answer back through one of the didGet or failedTo
 * methods below.
 */
public class ItemsFilterActivity extends LocalizationActivity implements
        ItemsFilterRecyclerViewAdapter.ItemsFilterViewsClickListener,
        OceanService.GetBrandsHandler, OceanService.GetFabricsHandler,
        OceanService.GetMaterialTypesHandler, OceanService.GetMaterialDepartmentsHandler,
        OceanService.GetCountriesHandler, OceanService.GetSeasonsHandler,
        OceanService.GetItemsHandler, OceanService.GetYearsHandler {

    /**
     * Created in onCreate before findViews, so it exists before any search button can be tapped.
     */
    private OceanService service;
    RecyclerView recyclerView;

    /**
     * Holds the selected values for every filter; onBackPressed reads its lists to build the
     * result.
     */
    ItemsFilterRecyclerViewAdapter adapter;

    /**
     * Order of the filter cards; a card's position in this list is the one used to record its
     * expanded state.
     */
    private ArrayList<FilterSpecifier> filterSpecifiers;
    private boolean didChooseListItems;

    /**
     * Builds the grid and fills the adapter from the intent. The incoming lists must reach the
     * adapter before the expansion loop runs, because that loop reads their sizes. The expanded
     * positions must also be recorded before setAdapter, so the first layout already shows those
     * cards open.
     */
    private void findViews() {

        /* Gets the values from the intent bundle and asssigns them to the arrays
        that will populate the data */
        recyclerView = findViewById(R.id.recyclerView);
        // Only the outer ArrayList type is checked; element types are not, so a list holding the
        // wrong kind of value would only fail later, when a row is cast to its specifier's type.
        Serializable fs = getIntent().getSerializableExtra("SPECIFIERS");

        if (fs != null && fs instanceof ArrayList) {
            filterSpecifiers = (ArrayList<FilterSpecifier>) fs;
        }

        // Lets RecyclerView skip re-measuring itself when the adapter's contents change.
        recyclerView.setHasFixedSize(true);

        /* the number of columns depends on the screen width: one column for every 360dp, at least one */

        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // The metrics come from Resources.getSystem(), so they describe the whole screen, not this
        // window.
        float dpWidth = Tools.convertPixelsToDp(displayMetrics.widthPixels, this);
        // The cast applies to dpWidth before the division, so the result is truncated. A width of
        // 360 dp gives 1 column, 719.5 dp is cut to 719 and still gives 1, and 800 dp gives 2.
        // Anything under 360 dp yields 0, which Math.max raises to 1.
        int columns = Math.max(1, (int)dpWidth / 360);


        /* sets the layout manager of the recyclerView to a gridLayoutManager with the computed
        number of columns */
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columns);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The activity is passed twice; because it implements ItemsFilterViewsClickListener, this
        // is how the adapter's search taps reach didClickSearchButton.
        adapter = new ItemsFilterRecyclerViewAdapter(filterSpecifiers, this, this);

        /* Gets the values from the intent bundle and asssigns them to the arrays
        that will populate the data for each card */
        Serializable item = getIntent().getSerializableExtra("ITEMS");
        Serializable season = getIntent().getSerializableExtra("SEASONS");
        Serializable department = getIntent().getSerializableExtra("DEPARTMENTS");
        Serializable country = getIntent().getSerializableExtra("COUNTRIES");
        Serializable brand = getIntent().getSerializableExtra("BRANDS");
        Serializable fabric = getIntent().getSerializableExtra("FABRICS");
        Serializable type = getIntent().getSerializableExtra("TYPES");
        Serializable supplier = getIntent().getSerializableExtra("SUPPLIERS");
        Serializable year = getIntent().getSerializableExtra("YEARS");
        Serializable cn = getIntent().getSerializableExtra("COMPUTER_NUMBERS");

        // A missing extra, or one that is not an ArrayList, skips the setter; instanceof is
        // already false for null.
        if (item != null && item instanceof ArrayList) {
            adapter.setItems((ArrayList<Item>) item);
        }

        if (season != null && season instanceof ArrayList) {
            adapter.setSeasons((ArrayList<Season>) season);
        }

        if (department != null && department instanceof ArrayList) {
            adapter.setDepartments((ArrayList<MaterialDepartment>) department);
        }

        if (country != null && country instanceof ArrayList) {
            adapter.setCountries((ArrayList<Country>) country);
        }

        if (brand != null && brand instanceof ArrayList) {
            adapter.setBrands((ArrayList<Brand>) brand);
        }

        if (fabric != null && fabric instanceof ArrayList) {
            adapter.setFabrics((ArrayList<Fabric>) fabric);
        }

        if (type != null && type instanceof ArrayList) {
            adapter.setTypes((ArrayList<MaterialType>) type);
        }

        if (supplier != null && supplier instanceof ArrayList) {
            adapter.setSuppliers((ArrayList<Supplier>) supplier);
        }

        if (year != null && year instanceof ArrayList) {
            // Years travel as boxed Integers, the same form didSelectYear adds.
            adapter.setYears((ArrayList<Integer>) year);
        }

        if (cn != null && cn instanceof ArrayList) {
            // This one list backs both the showArea and itemsList cards.
            adapter.setComputerNumbers((ArrayList<String>) cn);
        }

        // We have to expand the filter options cells that have values
        for (FilterSpecifier fsp : filterSpecifiers) {
            Boolean shouldOpen = false;
            // Each specifier is paired with its own list, and a card opens only if that list is
            // non-empty. A specifier with no branch here stays closed.
            if (fsp == FilterSpecifier.item && adapter.getItems().size() > 0) {
                shouldOpen = true;
            } else if (fsp == FilterSpecifier.season && adapter.getSeasons().size() > 0) {
                shouldOpen = true;
            } else if (fsp == FilterSpecifier.department && adapter.getDepartments().size() > 0) {
                shouldOpen = true;
            } else if (fsp == FilterSpecifier.country && adapter.getCountries().size() > 0) {
                shouldOpen = true;
            } else if (fsp == FilterSpecifier.brand && adapter.getBrands().size() > 0) {
                shouldOpen = true;
            } else if (fsp == FilterSpecifier.fabric && adapter.getFabrics().size() > 0) {
                shouldOpen = true;
            } else if (fsp == FilterSpecifier.itemType && adapter.getTypes().size() > 0) {
                shouldOpen = true;
            } else if (fsp == FilterSpecifier.supplier && adapter.getSuppliers().size() > 0) {
                shouldOpen = true;
            } else if (fsp == FilterSpecifier.year && adapter.getYears().size() > 0) {
                shouldOpen = true;
            } else if (fsp == FilterSpecifier.showArea && adapter.getComputerNumbers().size() > 0) {
                // showArea and itemsList both test the computer-number list, so when it has
                // entries both cards open.
                shouldOpen = true;
            } else if (fsp == FilterSpecifier.itemsList && adapter.getComputerNumbers().size() > 0) {
                shouldOpen = true;
            }

            if (shouldOpen) {
                // indexOf returns the first position of fsp, so if a specifier appeared twice only
                // its first card would be marked. The first argument is always 0.
                IndexPath ip = new IndexPath(0, filterSpecifiers.indexOf(fsp));
                adapter.getExpandedPositions().add(ip);
            }
        }

        recyclerView.setAdapter(adapter);
        // Redraws the rows so the values loaded through the setters above are shown.
        adapter.notifyDataSetChanged();

    }

    // search button delegate method
    @Override
    public void didClickSearchButton(int position, FilterSpecifier currentFilterSpecifier,
                                     String currentSearchtext) {
        // The indicator is hidden again by whichever didGet or failedTo callback answers the
        // request.
        OCNIndicator.show(this);
        // we call the appropriate endpoint of the API according to the current filter specifier
        if (currentFilterSpecifier == FilterSpecifier.item) {
            // The answer comes back to this activity in didGetItems or failedToGetItems.
            service.getItems(currentSearchtext, this);
        } else if (currentFilterSpecifier == FilterSpecifier.season) {
            service.getSeasons(currentSearchtext, this);
        } else if (currentFilterSpecifier == FilterSpecifier.department) {
            // The department and itemType cards use the material department and material type
            // endpoints.
            service.getMaterialDepartments(currentSearchtext, this);
        } else if (currentFilterSpecifier == FilterSpecifier.country) {
            service.getCountries(currentSearchtext, this);
        } else if (currentFilterSpecifier == FilterSpecifier.brand) {
            service.getBrands(currentSearchtext, this);
        } else if (currentFilterSpecifier == FilterSpecifier.fabric) {
            service.getFabrics(currentSearchtext, this);
        } else if (currentFilterSpecifier == FilterSpecifier.itemType) {
            service.getMaterialTypes(currentSearchtext, this);
        } else if (currentFilterSpecifier == FilterSpecifier.supplier) {

        } else if (currentFilterSpecifier == FilterSpecifier.year) {
            // The year search is also sent as text, but its answer arrives as an int array in
            // didGetYears.
            service.getYears(currentSearchtext, this);
        } else if (currentFilterSpecifier == FilterSpecifier.showArea) {

        } else if (currentFilterSpecifier == FilterSpecifier.itemsList) {

        }
    }

    // called when the items request fails
    @Override
    public void failedToGetItems() {
        // Only the indicator is cleared; the selections are left as they were.
        OCNIndicator.hide(this);
    }

    // returned from the getItems() method in the OceanService class
    @Override
    public void didGetItems(ArrayList<Item> items) {
        OCNIndicator.hide(this);

        // The result count picks the path. 0 shows a no-results toast and changes nothing, 1 is
        // added without asking, and 2 or more open a picker.
        if (items.size() == 0) {
            Toast.makeText(this, R.string.no_results, Toast.LENGTH_SHORT).show();
        } else if (items.size() == 1) {
            // if only one item was returned it is selected automatically
            didSelectItem(items.get(0));
        } else {
            // if more than one item was returned a dialog has to appear which will allow us to choose the desired one
            // Names are collected in the same order as items, so the dialog's index `which` maps
            // straight back to items.get(which).
            ArrayList<CharSequence> object_items = new ArrayList<CharSequence>();
            for (Item i : items) {
                object_items.add(i.getLocalizedName());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_an_item);
            // setItems takes an array, so the names are copied into one of exactly their count,
            // keeping their order.
            builder.setItems(object_items.toArray(new CharSequence[object_items.size()]),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            didSelectItem(items.get(which));
                        }
                    });
            builder.show();
        }
    }

    /**
     * Common end point for the single-result path and the dialog pick. contains relies on Item's
     * equals, so a value found again by a later search is not added twice. notifyDataSetChanged
     * runs only when the list actually grew.
     */
    private void didSelectItem(Item item) {
        // adds the selected item to the array in the adapter if it wasn't already added earlier
        if (!adapter.getItems().contains(item)) {
            adapter.getItems().add(item);
            adapter.notifyDataSetChanged();
        }
    }


    // all the following 'failedTo' and 'didGet' method follow the same algorithm as didGetItems
    @Override
    public void failedToGetSeasons() {
        OCNIndicator.hide(this);
    }

    @Override
    public void didGetSeasons(ArrayList<Season> seasons) {
        OCNIndicator.hide(this);

        if (seasons.size() == 0) {
            Toast.makeText(this, R.string.no_results, Toast.LENGTH_SHORT).show();
        } else if (seasons.size() == 1) {
            didSelectSeason(seasons.get(0));
        } else {
            ArrayList<CharSequence> object_items = new ArrayList<CharSequence>();
            for (Season s : seasons) {
                object_items.add(s.getLocalizedName());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_a_season);
            builder.setItems(object_items.toArray(new CharSequence[object_items.size()]),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // seasons keeps the list in the order the names were shown, so `which`
                            // indexes it directly.
                            didSelectSeason(seasons.get(which));
                        }
                    });
            builder.show();
        }
    }

    /**
     * Same check-then-add as didSelectItem, for seasons; duplicates are judged by Season's equals.
     */
    private void didSelectSeason(Season season) {
        if (!adapter.getSeasons().contains(season)) {
            adapter.getSeasons().add(season);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void failedToGetMaterialDepartments() {
        OCNIndicator.hide(this);
    }

    @Override
    public void didGetMaterialDepartments(ArrayList<MaterialDepartment> materialDepartments) {
        OCNIndicator.hide(this);

        if (materialDepartments.size() == 0) {
            Toast.makeText(this, R.string.no_results, Toast.LENGTH_SHORT).show();
        } else if (materialDepartments.size() == 1) {
            didSelectDepartment(materialDepartments.get(0));
        } else {
            ArrayList<CharSequence> object_items = new ArrayList<CharSequence>();
            for (MaterialDepartment department : materialDepartments) {
                object_items.add(department.getLocalizedName());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_a_department);
            builder.setItems(object_items.toArray(new CharSequence[object_items.size()]),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            didSelectDepartment(materialDepartments.get(which));
                        }
                    });
            builder.show();
        }
    }

    /**
     * Same check-then-add, for departments; nothing is redrawn when the department is already
     * listed.
     */
    private void didSelectDepartment(MaterialDepartment department) {
        if (!adapter.getDepartments().contains(department)) {
            adapter.getDepartments().add(department);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void failedToGetCountries() {
        OCNIndicator.hide(this);
    }

    @Override
    public void didGetCountries(ArrayList<Country> countries) {
        OCNIndicator.hide(this);

        if (countries.size() == 0) {
            Toast.makeText(this, R.string.no_results, Toast.LENGTH_SHORT).show();
        } else if (countries.size() == 1) {
            didSelectCountry(countries.get(0));
        } else {
            ArrayList<CharSequence> object_items = new ArrayList<CharSequence>();
            for (Country country : countries) {
                object_items.add(country.getLocalizedName());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_an_origin);
            builder.setItems(object_items.toArray(new CharSequence[object_items.size()]),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            didSelectCountry(countries.get(which));
                        }
                    });
            builder.show();
        }
    }

    /**
     * Same check-then-add, for countries, which the picker titles as origins.
     */
    private void didSelectCountry(Country country) {
        if (!adapter.getCountries().contains(country)) {
            adapter.getCountries().add(country);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void failedToGetBrands() {
        OCNIndicator.hide(this);
    }

    @Override
    public void didGetBrands(ArrayList<Brand> brands) {
        OCNIndicator.hide(this);

        if (brands.size() == 0) {
            Toast.makeText(this, R.string.no_results, Toast.LENGTH_SHORT).show();
        } else if (brands.size() == 1) {
            didSelectBrand(brands.get(0));
        } else {
            ArrayList<CharSequence> object_items = new ArrayList<CharSequence>();
            for (Brand brand : brands) {
                object_items.add(brand.getLocalizedName());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_a_brand);
            builder.setItems(object_items.toArray(new CharSequence[object_items.size()]),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            didSelectBrand(brands.get(which));
                        }
                    });
            builder.show();
        }
    }

    /**
     * Same check-then-add, for brands.
     */
    private void didSelectBrand(Brand brand) {
        if (!adapter.getBrands().contains(brand)) {
            adapter.getBrands().add(brand);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void failedToGetFabrics() {
        OCNIndicator.hide(this);
    }

    @Override
    public void didGetFabrics(ArrayList<Fabric> fabrics) {
        OCNIndicator.hide(this);

        if (fabrics.size() == 0) {
            Toast.makeText(this, R.string.no_results, Toast.LENGTH_SHORT).show();
        } else if (fabrics.size() == 1) {
            didSelectFabric(fabrics.get(0));
        } else {
            ArrayList<CharSequence> object_items = new ArrayList<CharSequence>();
            for (Fabric fabric : fabrics) {
                object_items.add(fabric.getLocalizedName());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_a_fabric);
            builder.setItems(object_items.toArray(new CharSequence[object_items.size()]),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            didSelectFabric(fabrics.get(which));
                        }
                    });
            builder.show();
        }
    }

    /**
     * Same check-then-add, for fabrics.
     */
    private void didSelectFabric(Fabric fabric) {
        if (!adapter.getFabrics().contains(fabric)) {
            adapter.getFabrics().add(fabric);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void failedToGetMaterialTypes() {
        OCNIndicator.hide(this);
    }

    @Override
    public void didGetMaterialTypes(ArrayList<MaterialType> materialTypes) {
        OCNIndicator.hide(this);

        if (materialTypes.size() == 0) {
            Toast.makeText(this, R.string.no_results, Toast.LENGTH_SHORT).show();
        } else if (materialTypes.size() == 1) {
            didSelectMaterialType(materialTypes.get(0));
        } else {
            ArrayList<CharSequence> object_items = new ArrayList<CharSequence>();
            for (MaterialType type : materialTypes) {
                object_items.add(type.getLocalizedName());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_a_type);
            builder.setItems(object_items.toArray(new CharSequence[object_items.size()]),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            didSelectMaterialType(materialTypes.get(which));
                        }
                    });
            builder.show();
        }
    }

    /**
     * Same check-then-add, into the adapter's types list, which backs the itemType card.
     */
    private void didSelectMaterialType(MaterialType type) {
        if (!adapter.getTypes().contains(type)) {
            adapter.getTypes().add(type);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Same check-then-add, into the supplier list.
     */
    private void didSelectSupplier(Supplier supplier) {
        if (!adapter.getSuppliers().contains(supplier)) {
            adapter.getSuppliers().add(supplier);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Years arrive as a primitive int array, not a list, so its length drives the branch and each
     * value is shown through Integer.toString.
     */
    @Override
    public void didGetYears(int[] years) {
        OCNIndicator.hide(this);
        if (years.length == 0) {
            Toast.makeText(this, R.string.no_results, Toast.LENGTH_SHORT).show();
        } else if (years.length == 1) {
            didSelectYear(years[0]);
        } else {
            ArrayList<CharSequence> object_items = new ArrayList<CharSequence>();
            for (int year : years) {
                object_items.add(Integer.toString(year));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.select_a_year);
            builder.setItems(object_items.toArray(new CharSequence[object_items.size()]),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The listener captures `years`, and `which` indexes the same array
                            // the names were built from.
                            didSelectYear(years[which]);
                        }
                    });
            builder.show();
        }
    }

    /**
     * The year is autoboxed for contains and add, so matching is by Integer value: picking 2020
     * twice keeps a single entry.
     */
    private void didSelectYear(int year) {
        if (!adapter.getYears().contains(year)) {
            adapter.getYears().add(year);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViews, since findViewById there looks up the recyclerView in this
        // layout.
        setContentView(R.layout.activity_items_filter);
        service = new OceanService(this);
        findViews();
    }

    // handle back button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow goes through onBackPressed, so it returns the same result as the
        // system back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Every exit returns RESULT_OK with all ten lists, even when nothing was changed.
        Intent intent = new Intent();
        // pass the items values selected to the main activity
        intent.putExtra("ITEMS", adapter.getItems());
        intent.putExtra("SEASONS", adapter.getSeasons());
        intent.putExtra("DEPARTMENTS", adapter.getDepartments());
        intent.putExtra("COUNTRIES", adapter.getCountries());
        intent.putExtra("BRANDS", adapter.getBrands());
        intent.putExtra("FABRICS", adapter.getFabrics());
        intent.putExtra("TYPES", adapter.getTypes());
        intent.putExtra("SUPPLIERS", adapter.getSuppliers());
        intent.putExtra("YEARS", adapter.getYears());
        intent.putExtra("COMPUTER_NUMBERS", adapter.getComputerNumbers());
        setResult(RESULT_OK, intent);
        finish();
        // Called after finish to replace the default exit animation with the slide pair.
        overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
    }
}
