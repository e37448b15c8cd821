/*
 * Loads an item card on start when the intent carries a computer number. The advanced search
 * button opens ItemCardAdvSearchActivity with the last filters; on an OK result the returned
 * filters are stored and the card for the returned computer number is loaded. A load shows the
 * busy indicator and calls OceanService, whose callback hides it, fills the header texts, keeps
 * the six row lists in fields and reveals the card. Each section button then opens its screen with
 * the matching stored list, so every section shows the card that was loaded last.
 */
package com.bribevo.oceannet.item_card;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.bribevo.oceannet.R;
import com.bribevo.oceannet.item_card.movement_summary.MovementSummaryActivity;
import com.bribevo.oceannet.item_card.movement_summary.MovementSummaryRow;
import com.bribevo.oceannet.item_card.prices_modifications.PriceModificationRow;
import com.bribevo.oceannet.item_card.prices_modifications.PricesModificationsActivity;
import com.bribevo.oceannet.item_card.promotions.PromotionRow;
import com.bribevo.oceannet.item_card.promotions.PromotionsActivity;
import com.bribevo.oceannet.item_card.purchases_movement.PurchaseMovement;
import com.bribevo.oceannet.item_card.purchases_movement.PurchasesMovementActivity;
import com.bribevo.oceannet.item_card.qty_details.QtyDetailsActivity;
import com.bribevo.oceannet.item_card.qty_details.QtyDetailsRow;
import com.bribevo.oceannet.item_card.sizes_analysis.SizeMovementRow;
import com.bribevo.oceannet.item_card.sizes_analysis.SizesAnalysisActivity;

import java.io.Serializable;
import java.util.ArrayList;

import modals.Brand;
import modals.Country;
import modals.Fabric;
import modals.Item;
import modals.Material;
import modals.MaterialDepartment;
import modals.MaterialType;
import modals.Season;

import ocean_service.OceanService;

import tools.AppController;
import tools.OCNAlert;
import tools.OCNIndicator;

/**
 * The item card: shows the item from the "COMPUTER_NO" extra, or the one picked in the advanced
 * search, and opens each part of its card in its own screen with the rows under "ARRAY".
 */
public class ItemCardMainActivity extends LocalizationActivity implements View.OnClickListener, OceanService.GetItemCardHandler {

    /**
     * Tags the advanced search launch so onActivityResult can tell its result apart.
     */
    private static final int REQUEST_CODE_ADV_SEARCH = 1;

    /**
     * Created in onCreate before any load; its callbacks come back to this activity as the
     * handler.
     */
    private OceanService service;
    private Button advSearchButton, qtyDetailsButton, promotionsButton, pricesModificationsButton, purchasesMovementButton, sizesAnalysisButton, movementSummaryButton;
    private View cardLayout;
    private TextView itemTextView, detailsTextView;

    // The advanced search's filters and results, sent back on its next visit.
    private MaterialDepartment department;
    private MaterialType type;
    private Country country;
    private Fabric fabric;
    private Season season;
    /**
     * Holds 0 when the search result has no YEAR extra, because getIntExtra is given 0 as the
     * default.
     */
    private int year;
    private Item item;
    private Brand brand;
    /**
     * Returned by the search and handed back to it unchanged on its next visit.
     */
    private ArrayList<String> computerNumbers;

    /**
     * Filled by didGetItemCard. The qty list holds a built totals row at index 0, ahead of the
     * fetched rows.
     */
    private ArrayList<QtyDetailsRow> qtyDetailsRows;
    private ArrayList<PromotionRow> promotionRows;
    private ArrayList<PriceModificationRow> priceModificationRows;
    private ArrayList<PurchaseMovement> purchaseMovements;
    private ArrayList<SizeMovementRow> sizeMovementRows;
    private ArrayList<MovementSummaryRow> movementSummaryRows;

    private void findViews() {
        advSearchButton = findViewById(R.id.advSearchButton);
        cardLayout = findViewById(R.id.cardLayout);
        itemTextView = findViewById(R.id.itemTextView);
        detailsTextView = findViewById(R.id.detailsTextView);
        qtyDetailsButton = findViewById(R.id.qtyDetailsButton);
        promotionsButton = findViewById(R.id.promotionsButton);
        pricesModificationsButton = findViewById(R.id.pricesModificationsButton);
        purchasesMovementButton = findViewById(R.id.purchasesMovementButton);
        sizesAnalysisButton = findViewById(R.id.sizesAnalysisButton);
        movementSummaryButton = findViewById(R.id.movementSummaryButton);

        // All seven buttons share one onClick, which tells them apart by identity.
        for (View button : new View[]{advSearchButton, qtyDetailsButton, promotionsButton, pricesModificationsButton, purchasesMovementButton, sizesAnalysisButton, movementSummaryButton}) {
            button.setOnClickListener(this);
        }
    }

    /**
     * Shows the busy indicator first. Both service callbacks hide it, so every call must end in
     * one of them.
     */
    private void loadItemCard(String computerNo) {
        OCNIndicator.show(this);
        service.getItemCard(computerNo, this);
    }

    @Override
    public void onClick(View v) {
        // The search gets every stored filter, null ones included, so it can open with the last
        // choices.
        if (v == advSearchButton) {
            Intent intent = new Intent(this, ItemCardAdvSearchActivity.class);
            intent.putExtra("DEPARTMENT", department);
            intent.putExtra("TYPE", type);
            intent.putExtra("COUNTRY", country);
            intent.putExtra("FABRIC", fabric);
            intent.putExtra("SEASON", season);
            intent.putExtra("YEAR", year);
            intent.putExtra("ITEM", item);
            intent.putExtra("BRAND", brand);
            intent.putExtra("COMPUTER_NUMBERS", computerNumbers);
            startActivityForResult(intent, REQUEST_CODE_ADV_SEARCH);
            return;
        }

        // Any button other than advanced search and the first five falls through to the else
        // branch, so the movement summary is the default target.
        Class<?> screen;
        Serializable rows;
        if (v == qtyDetailsButton) {
            screen = QtyDetailsActivity.class;
            rows = qtyDetailsRows;
        } else if (v == promotionsButton) {
            screen = PromotionsActivity.class;
            rows = promotionRows;
        } else if (v == pricesModificationsButton) {
            screen = PricesModificationsActivity.class;
            rows = priceModificationRows;
        } else if (v == purchasesMovementButton) {
            screen = PurchasesMovementActivity.class;
            rows = purchaseMovements;
        } else if (v == sizesAnalysisButton) {
            screen = SizesAnalysisActivity.class;
            rows = sizeMovementRows;
        } else {
            screen = MovementSummaryActivity.class;
            rows = movementSummaryRows;
        }
        // Every section screen reads its rows from the same "ARRAY" key.
        startActivity(new Intent(this, screen).putExtra("ARRAY", rows));
        overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }

    @Override
    public void didGetItemCard(Material material, ArrayList<QtyDetailsRow> qtyDetailsRows, ArrayList<PromotionRow> promotionRows, ArrayList<PriceModificationRow> priceModificationRows, ArrayList<PurchaseMovement> purchaseMovements, ArrayList<SizeMovementRow> sizeMovementRows, ArrayList<MovementSummaryRow> movementSummaryRows) {
        // Hides the indicator shown by loadItemCard before the views are filled.
        OCNIndicator.hide(this);

        itemTextView.setText(material.getComputerNo() + " - " + material.getLocalizedName());
        detailsTextView.setText(getString(R.string.item_title) + ": " + material.getItem().getLocalizedName()
                + "\n" + getString(R.string.brand_title) + " " + material.getBrand().getLocalizedName()
                + "\n" + getString(R.string.season_title) + ": " + material.getSeason().getLocalizedName()
                + "\n" + getString(R.string.year_title) + ": " + material.getYear()
                + "\n" + getString(R.string.department_title) + ": " + material.getDepartment().getLocalizedName()
                + "\n" + getString(R.string.type_title) + ": " + material.getType().getLocalizedName()
                + "\n" + getString(R.string.origin_title) + ": " + material.getCountry().getLocalizedName()
                + "\n" + getString(R.string.fabric_title) + ": " + material.getFabric().getLocalizedName());

        // QtyDetailsActivity draws the first row as the grey header, so the totals go first.
        int received = 0, sale = 0, damaged = 0, total = 0;
        // For example, two rows with received 4 and 6 give the totals row a received value of 10.
        // Sale, damaged and total are summed the same way.
        for (QtyDetailsRow row : qtyDetailsRows) {
            received += row.getReceivedQty();
            sale += row.getSaleQty();
            damaged += row.getDamagedQty();
            total += row.getTotalQty();
        }
        // A fresh list is built each time, so loading another card replaces the totals row instead
        // of adding a second one to the old list.
        this.qtyDetailsRows = new ArrayList<>();
        this.qtyDetailsRows.add(new QtyDetailsRow(getString(R.string.total), "", received, sale, damaged, total));
        this.qtyDetailsRows.addAll(qtyDetailsRows);
        this.promotionRows = promotionRows;
        this.priceModificationRows = priceModificationRows;
        this.purchaseMovements = purchaseMovements;
        this.sizeMovementRows = sizeMovementRows;
        this.movementSummaryRows = movementSummaryRows;

        // SizesAnalysisActivity opens its first size, so it needs at least one.
        sizesAnalysisButton.setEnabled(!sizeMovementRows.isEmpty());
        // The card becomes visible only once a load has filled it.
        cardLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void failedToGetItemCard(String error) {
        // Leaves the card and the stored rows of any earlier load as they were.
        OCNIndicator.hide(this);
        OCNAlert.showErrorMessage(this, error);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search returns only the filters that are set, so each one is replaced, not merged.
        if (requestCode == REQUEST_CODE_ADV_SEARCH && resultCode == RESULT_OK) {
            department = (MaterialDepartment) data.getSerializableExtra("DEPARTMENT");
            type = (MaterialType) data.getSerializableExtra("TYPE");
            country = (Country) data.getSerializableExtra("COUNTRY");
            fabric = (Fabric) data.getSerializableExtra("FABRIC");
            season = (Season) data.getSerializableExtra("SEASON");
            year = data.getIntExtra("YEAR", 0);
            item = (Item) data.getSerializableExtra("ITEM");
            brand = (Brand) data.getSerializableExtra("BRAND");
            computerNumbers = (ArrayList<String>) data.getSerializableExtra("COMPUTER_NUMBERS");
            // The new filters are saved before the load starts, so a failed load still keeps them
            // for the next search visit.
            loadItemCard(data.getStringExtra("COMPUTER_NO"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_card_main);
        // The service and the views are set up before the first load, because its callbacks write
        // into both.
        service = new OceanService(this);
        findViews();

        String computerNo = getIntent().getStringExtra("COMPUTER_NO");
        // Without the extra, the screen waits for an advanced search.
        if (computerNo != null) loadItemCard(computerNo);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume hands this activity to AppController, so it refers to the screen brought
        // forward most recently.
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
