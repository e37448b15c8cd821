/*
 * Routes menu selections and item shortcuts to Android activities, gating most of them on the
 * current user's menu permissions. present maps an OCNMenuItem's type to one of the present…
 * methods, and most of those first call userHasGuiPermission with a matching OCNInterfaceType and
 * stop when it returns false. userHasGuiPermission reads the permission strings and the
 * full-access flag from the AppController singleton on every call, so its answer follows whichever
 * user is current at that moment. The item-level methods hand the item number to the target
 * activity under the "COMPUTER_NO" extra key. The class holds no state, and every member is
 * static.
 */
package com.bribevo.oceannet.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bribevo.oceannet.AppSettingsActivity;
import com.bribevo.oceannet.best_sellers.BestSellersMainActivity;
import com.bribevo.oceannet.branches_quantities.BranchesQuantitiesActivity;
import com.bribevo.oceannet.daily_sales.DailySalesMainActivity;
import com.bribevo.oceannet.images_sync.ImagesSyncMainActivity;
import com.bribevo.oceannet.item_card.ItemCardMainActivity;
import com.bribevo.oceannet.item_card.branches_movement.BranchesMovementActivity;
import com.bribevo.oceannet.items_search.ItemsSearchMainActivity;
import com.bribevo.oceannet.live_sales.LiveSalesMainActivity;
import com.bribevo.oceannet.news_ticker.NewsTickerMainActivity;
import com.bribevo.oceannet.photoless_items.PhotolessItemsMainActivity;
import com.bribevo.oceannet.sale_qty_details.SaleQtyDetailsActivity;
import com.bribevo.oceannet.sales_timeline.SalesTimeLineActivity;

import java.util.ArrayList;

import modals.Branch;
import modals.OCNInterfaceType;
import modals.OCNMenuItem;
import modals.Period;

import tools.AppController;

/**
 * A stateless set of static navigation helpers. The caller supplies the Context that launches each
 * activity, and that Context also becomes the parent in the back stack.
 */
public class OCNPresenter {

    /**
     * Opens the per-branch quantities screen for one item. There is no permission check here, so
     * callers reach it directly from item screens.
     */
    public static void presentBranchesQuantities(Context context, String item_no){

        Intent intent = new Intent(context, BranchesQuantitiesActivity.class);

        // A null item number adds no extra at all, so the receiving activity finds no
        // "COMPUTER_NO" key rather than a null value. Every item-level method in this class
        // follows the same rule.
        if(item_no != null){
            intent.putExtra("COMPUTER_NO", item_no);
        }
        context.startActivity(intent);
    }

    /**
     * Opens sale quantity details for an item over a search period, restricted to the given branch
     * list in the order the caller sorted it. Like presentBranchesQuantities, it performs no
     * permission check.
     */
    public static void presentSaleQtyDetails(Context context, String item_no, Period searchPeriod, ArrayList<Branch> sortedBranches){
        Intent intent = new Intent(context, SaleQtyDetailsActivity.class);
        if(item_no != null){
            intent.putExtra("COMPUTER_NO", item_no);
        }
        // Period must be Parcelable or Serializable for this putExtra overload to resolve, and the
        // object reaches the activity as a marshalled copy.
        intent.putExtra("PERIOD", searchPeriod);
        // The ArrayList goes in through the Serializable overload, so every Branch element is
        // serialized along with it and must be serializable at runtime.
        intent.putExtra("BRANCHES", sortedBranches);

        context.startActivity(intent);
    }

    /**
     * The only item-level entry point that checks a permission, using the itemMotionCard rights.
     * present also calls it with a null item number, so the card opens with no preselected item.
     */
    public static void presentItemMotionCard(Context context, String item_no){

        // When the user lacks the right, the method returns silently and the caller gets no signal
        // that nothing opened.
        if(!userHasGuiPermission(OCNInterfaceType.itemMotionCard)){
            return;
        }

        Intent intent;

        intent = new Intent(context, ItemCardMainActivity.class);

        if(item_no != null){
            intent.putExtra("COMPUTER_NO", item_no);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the sales timeline for an item without any permission check, following the same
     * extra-key rule as the other item screens.
     */
    public static void presentItemTimeLineSales(Context context, String item_no){

        Intent intent = new Intent(context, SalesTimeLineActivity.class);

        if(item_no != null){
            intent.putExtra("COMPUTER_NO", item_no);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the per-branch movement view of an item card, also without a permission check.
     */
    public static void presentItemBranchesMovement(Context context, String item_no){

        Intent intent = new Intent(context, BranchesMovementActivity.class);

        if(item_no != null){
            intent.putExtra("COMPUTER_NO", item_no);
        }
        context.startActivity(intent);
    }

    /**
     * Gated by the bestItemsStudy right. For example, a menus array holding "mnuItm_BestItems"
     * lets a user without full access through.
     */
    public static void presentBestItemsStudyView(Context context) {

        if(!userHasGuiPermission(OCNInterfaceType.bestItemsStudy)){
            return;
        }

        Intent intent = new Intent(context, BestSellersMainActivity.class);

        context.startActivity(intent);
    }

    /**
     * The central dispatcher for menu taps. Each menu type leads to exactly one present… method,
     * and types with no case here, such as inactiveItemsStudy, do nothing.
     */
    public static void present(Context context, OCNMenuItem menu_item) {

        // Switching on an enum field throws a NullPointerException if menu_item.type is null, so
        // every menu item must carry a type.
        switch (menu_item.type){

            // Log-out closes the hosting screen instead of starting a new one. This requires the
            // passed context to be an Activity; any other Context would throw a ClassCastException
            // at this cast.
            case logOut:
                ((Activity)context).finish();
                break;

            // A null item number opens the motion card without a preselected item, as described in
            // presentItemMotionCard.
            case itemMotionCard:
                OCNPresenter.presentItemMotionCard(context, null);
                break;

            case bestItemsStudy:
                OCNPresenter.presentBestItemsStudyView(context);
                break;

            case monitorLiveSales:
                presentLiveSalesMonitorView(context);
                break;

            case itemSearch:
                OCNPresenter.presentItemSearchView(context);
                break;

            case brandsEvaluation:
                OCNPresenter.presentBrandsEvaluationView();
                break;

            case syncLocalImages:
                OCNPresenter.presentImagesSyncView(context);
                break;

            case employeesSalesEvaluation:
                OCNPresenter.presentEmployeesSalesEvaluationView();
                break;

            case stocksMotion:
                OCNPresenter.presentStocksMotionView();
                break;

            case appPreferences:
                OCNPresenter.presentPreferencesView(context);
                break;

            case monitorBranchesTransfers:
                OCNPresenter.presentBranchesTransfersMonitorView();
                break;

            case totalDailySales:
                OCNPresenter.presentTotalDailySalesView(context);
                break;

            case accountsBalances:
                OCNPresenter.presentAccountsBalancesView();
                break;

            // This target skips userHasGuiPermission, and its body is empty, so selecting it has
            // no effect.
            case liveSalesWidgetSettings:
                OCNPresenter.presentLiveSalesWidgetSettingsView();
                break;
            case expansesAnalysis:
                OCNPresenter.presentExpansesAnalysisView();
                break;

            case revenuesAnalysis:
                OCNPresenter.presentRevenuesAnalysisView();
                break;

            case liveAttendance:
                OCNPresenter.presentLiveAttendanceView();
                break;

            case productivityReport:
                OCNPresenter.presentProductivityReportView();
                break;

            case monitorBranchesInventory:
                OCNPresenter.presentMonitoringBranchesInventoryView();
                break;

            case newsManagement:
                OCNPresenter.presentNewsTickerManagementView(context);
                break;

            case photolessItems:
                OCNPresenter.presentPhotolessItemsView(context);
                break;

            case itemsListsConfirmation:
                OCNPresenter.presentItemsListsConfirmationView();
                break;

            case salesComparision:
                OCNPresenter.presentSalesComparisionView();
                break;

            case predefinedPeriods:
                OCNPresenter.presentPredefinedPeriodsMainView();
                break;

            case pricingRules:
                OCNPresenter.presentPricingRulesMainView();
                break;

            case targetControl:
                OCNPresenter.presentTargetControlView();
                break;

            case chequesMonitoring:
                OCNPresenter.presentChequesMonitoringMainView();
                break;

            case chequesConfirmation:
                OCNPresenter.presentChequesConfirmationMainViewWithNo();
                break;

            case showroomItems:
                OCNPresenter.presentShowroomItemsStudyMainView();
                break;

            case notificationsManager:
                OCNPresenter.presentNotificationsManagerView();
                break;

            case inventoryLists:
                OCNPresenter.presentInventoryListsMainView();
                break;

            case showAreas:
                OCNPresenter.presentShowroomAreasView();
                break;

            case showroomDisplay:
                OCNPresenter.presentShowroomDisplayMainView();
                break;

            case showroomDisplayEvaluation:
                OCNPresenter.presentShowroomDisplayEvalView();
                break;

            case sduPermissionsManagement:
                OCNPresenter.presentSDUPermissionsManagementView();
                break;

            case branchesShortage:
                OCNPresenter.presentBranchesShortageMainView();
                break;

            case itemsBalances:
                OCNPresenter.presentItemsBalancesMainView();
                break;

            case empInquiry:
                OCNPresenter.presentEmpInquiryMainView();
                break;
        }
    }

    /**
     * The only private presenter in the class. It is reached only through present, for the
     * monitorLiveSales menu type.
     */
    private static void presentLiveSalesMonitorView(Context context) {
        if(!userHasGuiPermission(OCNInterfaceType.monitorLiveSales)){
            return;
        }
        Intent intent = new Intent(context, LiveSalesMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * This method and the similar permission-only presenters that follow run the check and then
     * end, so selecting them starts no activity in the shown code.
     */
    public static void presentEmpInquiryMainView() {
        if(!userHasGuiPermission(OCNInterfaceType.empInquiry)){
            return;
        }
    }

    public static void presentItemsBalancesMainView() {
        if(!userHasGuiPermission(OCNInterfaceType.itemsBalances)){
            return;
        }
    }

    public static void presentBranchesShortageMainView() {
        if(!userHasGuiPermission(OCNInterfaceType.branchesShortage)){
            return;
        }
    }

    public static void presentSDUPermissionsManagementView() {
        if(!userHasGuiPermission(OCNInterfaceType.sduPermissionsManagement)){
            return;
        }
    }

    public static void presentShowroomDisplayEvalView() {
        if(!userHasGuiPermission(OCNInterfaceType.showroomDisplayEvaluation)){
            return;
        }
    }

    public static void presentShowroomDisplayMainView() {
        if(!userHasGuiPermission(OCNInterfaceType.showroomDisplay)){
            return;
        }
    }

    public static void presentShowroomAreasView() {
        if(!userHasGuiPermission(OCNInterfaceType.showAreas)){
            return;
        }
    }

    public static void presentInventoryListsMainView() {
        if(!userHasGuiPermission(OCNInterfaceType.inventoryLists)){
            return;
        }
    }

    public static void presentNotificationsManagerView() {
        if(!userHasGuiPermission(OCNInterfaceType.notificationsManager)){
            return;
        }
    }

    public static void presentShowroomItemsStudyMainView() {
        if(!userHasGuiPermission(OCNInterfaceType.showroomItems)){
            return;
        }
    }

    public static void presentChequesConfirmationMainViewWithNo() {
        if(!userHasGuiPermission(OCNInterfaceType.chequesConfirmation)){
            return;
        }
    }

    public static void presentChequesMonitoringMainView() {
        if(!userHasGuiPermission(OCNInterfaceType.chequesMonitoring)){
            return;
        }
    }

    public static void presentTargetControlView() {
        if(!userHasGuiPermission(OCNInterfaceType.targetControl)){
            return;
        }
    }

    public static void presentPricingRulesMainView() {
        if(!userHasGuiPermission(OCNInterfaceType.pricingRules)){
            return;
        }
    }

    public static void presentPredefinedPeriodsMainView() {
        if(!userHasGuiPermission(OCNInterfaceType.predefinedPeriods)){
            return;
        }
    }

    public static void presentSalesComparisionView() {
        if(!userHasGuiPermission(OCNInterfaceType.salesComparision)){
            return;
        }
    }

    public static void presentItemsListsConfirmationView() {
        if(!userHasGuiPermission(OCNInterfaceType.itemsListsConfirmation)){
            return;
        }
    }

    /**
     * Opens the list of items without photos after checking the photolessItems right, which is
     * granted by the "PhotolessItems" menu string or full access.
     */
    public static void presentPhotolessItemsView(Context context) {
        if(!userHasGuiPermission(OCNInterfaceType.photolessItems)){
            return;
        }
        Intent intent = new Intent(context, PhotolessItemsMainActivity.class);
        context.startActivity(intent);
    }

    public static void presentNewsTickerManagementView(Context context) {
        if(!userHasGuiPermission(OCNInterfaceType.newsManagement)){
            return;
        }
        Intent intent = new Intent(context, NewsTickerMainActivity.class);
        context.startActivity(intent);
    }

    public static void presentMonitoringBranchesInventoryView() {
        if(!userHasGuiPermission(OCNInterfaceType.monitorBranchesInventory)){
            return;
        }
    }

    public static void presentProductivityReportView() {
        if(!userHasGuiPermission(OCNInterfaceType.productivityReport)){
            return;
        }

    }

    public static void presentLiveAttendanceView() {
        if(!userHasGuiPermission(OCNInterfaceType.liveAttendance)){
            return;
        }

    }

    public static void presentRevenuesAnalysisView() {
        if(!userHasGuiPermission(OCNInterfaceType.revenuesAnalysis)){
            return;
        }
    }

    public static void presentExpansesAnalysisView() {

        if(!userHasGuiPermission(OCNInterfaceType.expansesAnalysis)){
            return;
        }
    }

    public static void presentAccountsBalancesView() {

        if(!userHasGuiPermission(OCNInterfaceType.accountsBalances)){
            return;
        }
    }

    /**
     * Opens the total daily sales screen once the "mnuItm_WholeDailySalesReport" right or full
     * access is confirmed.
     */
    public static void presentTotalDailySalesView(Context context) {

        if(!userHasGuiPermission(OCNInterfaceType.totalDailySales)){
            return;
        }
        Intent intent = new Intent(context, DailySalesMainActivity.class);

        context.startActivity(intent);
    }

    public static void presentBranchesTransfersMonitorView() {
        if(!userHasGuiPermission(OCNInterfaceType.monitorBranchesTransfers)){
            return;
        }

    }

    /**
     * Note that userHasGuiPermission returns false for liveSalesWidgetSettings in every case, yet
     * this method never consults it.
     */
    public static void presentLiveSalesWidgetSettingsView() {

    }

    /**
     * Opens the app settings without a permission check. This matches the appPreferences case in
     * userHasGuiPermission, which always returns true.
     */
    public static void presentPreferencesView(Context context) {

        Intent intent = new Intent(context, AppSettingsActivity.class);

        context.startActivity(intent);
    }

    public static void presentStocksMotionView() {
        if(!userHasGuiPermission(OCNInterfaceType.stocksMotion)){
            return;
        }
    }

    public static void presentEmployeesSalesEvaluationView() {
        if(!userHasGuiPermission(OCNInterfaceType.employeesSalesEvaluation)){
            return;
        }
    }

    /**
     * The check always passes, because syncLocalImages is unconditionally true in
     * userHasGuiPermission, so this screen opens for every user.
     */
    public static void presentImagesSyncView(Context context) {
        if(!userHasGuiPermission(OCNInterfaceType.syncLocalImages)){
            return;
        }
        Intent intent = new Intent(context, ImagesSyncMainActivity.class);

        context.startActivity(intent);
    }

    public static void presentBrandsEvaluationView() {
        if(!userHasGuiPermission(OCNInterfaceType.brandsEvaluation)){
            return;
        }
    }

    public static void presentItemSearchView(Context context) {
        if(!userHasGuiPermission(OCNInterfaceType.itemSearch)){
            return;
        }
        Intent intent = new Intent(context, ItemsSearchMainActivity.class);

        context.startActivity(intent);
    }

    /**
     * Decides whether the current user may open a given screen. Most types pass when the menus
     * array contains one specific menu string or when the user has full access. A few types always
     * pass, sduPermissionsManagement passes only with full access, and liveSalesWidgetSettings,
     * together with any type not listed, never passes.
     */
    public static boolean userHasGuiPermission(OCNInterfaceType type){

        // The list is fetched again on each call, so a permission change made through
        // AppController applies to the very next navigation.
        ArrayList<String> menu_arr = AppController.getInstance().getMenusArray();

        // This line runs before the switch, so a current user must exist even for the types that
        // always return true.
        boolean hasFullAccess = AppController.getInstance().getCurrentUser().hasFullAccess;

        // Example: suppose the menus array is ["mnuItm_ItemSearch"] and hasFullAccess is false.
        // Then itemSearch returns true and brandsEvaluation returns false. With hasFullAccess
        // true, both return true.
        switch (type){
            // Log-out must always be allowed, so it bypasses both the menus array and the
            // full-access flag.
            case logOut:
                return true;

            case itemMotionCard:
                return menu_arr.contains("mnuItm_ItemMotionCard") || hasFullAccess;
            case bestItemsStudy:
                return menu_arr.contains("mnuItm_BestItems") || hasFullAccess;
            case monitorLiveSales:
                return menu_arr.contains("mnuItm_WatchingLifeSales") || hasFullAccess;
            case itemSearch:
                return menu_arr.contains("mnuItm_ItemSearch") || hasFullAccess;
            case brandsEvaluation:
                return menu_arr.contains("mnuItm_EvaluteBrandName") || hasFullAccess;
            // Image sync, app preferences, notifications and inventory lists are always allowed,
            // regardless of the menus array or the full-access flag.
            case syncLocalImages:
                return true;
            case employeesSalesEvaluation:
                return menu_arr.contains("MenuItemEmpEvaluationToolStripMenuItem") || hasFullAccess;
            case stocksMotion:
                return menu_arr.contains("mnuItm_StockMotionReports") || hasFullAccess;
            case appPreferences:
                return true;
            case monitorBranchesTransfers:
                return menu_arr.contains("mnuItm_TransferWatch") || hasFullAccess;
            case totalDailySales:
                return menu_arr.contains("mnuItm_WholeDailySalesReport") || hasFullAccess;
            case accountsBalances:
                return menu_arr.contains("mnuItm_AccountsBalances") || hasFullAccess;
            case expansesAnalysis:
                return menu_arr.contains("mnuItm_ExpensesAnalysis") || hasFullAccess;
            case revenuesAnalysis:
                return menu_arr.contains("mnuItm_FundsAnalysis") || hasFullAccess;
            case liveAttendance:
                return menu_arr.contains("mnuItm_LifeShift") || hasFullAccess;
            case productivityReport:
                return menu_arr.contains("ProductivityControl") || hasFullAccess;
            case monitorBranchesInventory:
                // shares the live sales menu permission
                return menu_arr.contains("mnuItm_WatchingLifeSales") || hasFullAccess;
            case newsManagement:
                return menu_arr.contains("mnuItm_News") || hasFullAccess;
            case photolessItems:
                return menu_arr.contains("PhotolessItems") || hasFullAccess;
            case itemsListsConfirmation:
                return menu_arr.contains("ItemsListsConfirmation") || hasFullAccess;
            case salesComparision:
                return menu_arr.contains("SalesComparision") || hasFullAccess;
            case predefinedPeriods:
                return menu_arr.contains("PredefinedPeriods") || hasFullAccess;
            case pricingRules:
                return menu_arr.contains("PricingRules") || hasFullAccess;
            case targetControl:
                return menu_arr.contains("TargetControl") || hasFullAccess;
            case chequesMonitoring:
                return menu_arr.contains("ChequesControl") || hasFullAccess;
            case chequesConfirmation:
                return menu_arr.contains("ChequesConfirmation") || hasFullAccess;
            case showroomItems:
                return menu_arr.contains("ShowroomItems") || hasFullAccess;
            case notificationsManager:
                return true;
            case inventoryLists:
                return true;
            case showAreas:
                return menu_arr.contains("ShowroomAreas") || hasFullAccess;
            case showroomDisplay:
                return menu_arr.contains("ShowroomsDisplay") || hasFullAccess;
            case showroomDisplayEvaluation:
                return menu_arr.contains("ShowroomsDisplaysEvaluation") || hasFullAccess;
            case sduPermissionsManagement:
                //has full access or not
                return hasFullAccess;
            case branchesShortage:
                return menu_arr.contains("mnuItm_MissingBranchesBurchaseReport") || hasFullAccess;
            case itemsBalances:
                return menu_arr.contains("mnuItm_ItemsBalancesReport") || hasFullAccess;
            case empInquiry:
                return menu_arr.contains("mnuItm_EmployeeCard") || hasFullAccess;
            // present has no case for inactiveItemsStudy, so this answer matters only to callers
            // that ask about it directly.
            case inactiveItemsStudy:
                return menu_arr.contains("mnuItm_InactiveItems") || hasFullAccess;
            // This type is always denied, even for users with full access.
            case liveSalesWidgetSettings:
                return false;
        }

        // Reached by any enum value without its own case above, so a newly added interface type is
        // denied until it gets a case here.
        return false;
    }
}
