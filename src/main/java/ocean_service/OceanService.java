/*
 * Wraps each server action in one method that builds a map of string parameters, sends it through
 * send, and turns the reply into model objects for a handler interface supplied by the caller.
 * Most actions start from connectionParams, which adds the connection string of a given or the
 * selected DBConnection; connection discovery and the image calls do not. Replies are parsed by
 * ArrayResponse or ObjectResponse. send gives them the same Failure that receives request errors,
 * so server errors, network exceptions and malformed JSON all reach one failed(String) path. URLs
 * and the selected connection are read again from AppController on every call, and no state is
 * kept beyond the Context. Handlers that have no failure callback either get an empty result or,
 * through alert, leave an error shown over an Activity.
 */
package ocean_service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.bribevo.oceannet.item_card.movement_summary.MovementSummaryRow;
import com.bribevo.oceannet.item_card.prices_modifications.PriceModificationRow;
import com.bribevo.oceannet.item_card.promotions.PromotionRow;
import com.bribevo.oceannet.item_card.purchases_movement.PurchaseMovement;
import com.bribevo.oceannet.item_card.qty_details.QtyDetailsRow;
import com.bribevo.oceannet.item_card.sizes_analysis.SizeMovementRow;
import com.bribevo.oceannet.items_search.BranchItemQuantity;
import com.bribevo.oceannet.news_ticker.NewsLine;
import com.bribevo.oceannet.sale_qty_details.SaleQtyDetailsRow;
import com.bribevo.oceannet.sales_timeline.SalesTimeLineRow;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import modals.Branch;
import modals.BranchesGroup;
import modals.Brand;
import modals.Country;
import modals.Currency;
import modals.DBConfig;
import modals.DBConnection;
import modals.Fabric;
import modals.FileInfo;
import modals.Item;
import modals.Material;
import modals.MaterialDepartment;
import modals.MaterialType;
import modals.Modal;
import modals.Season;
import modals.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tools.AppController;
import tools.JSONHelper;
import tools.OCNAlert;
import tools.OCNIndicator;
import tools.Tools;
import velvaza.WCFErrorHandler;
import velvaza.WCFRequest;
import velvaza.WCFResponseHandler;

/**
 * Client of the company's web services: every call is a WCFRequest to the OceanService.svc URL of
 * the settings (image calls go to the WebService.asmx URL), sends the selected database's
 * connection string and answers through its handler on the main thread.
 */
public class OceanService {

    /**
     * Passed as the timeout argument of every WCFRequest that send builds, so database actions and
     * image transfers share one limit.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Used to read the settings on every call, to locate the images folder, and to host error
     * alerts when it is an Activity; any other kind of context shows no alerts.
     */
    private final Context context;

    public OceanService(Context context) {
        this.context = context;
    }

    // region Handlers

    public interface GetDBConnectionsHandler {
        /**
         * Has no failure callback: getDBConnections reports failures only through alert, so a
         * caller waiting on this may never be called back.
         */
        void didGetDBConnections(ArrayList<DBConnection> dbConnections);
    }

    public interface CheckLoginHandler {
        /**
         * Receives the parts of one login reply: the user, the menu codes in server order, the
         * database settings and the currencies.
         */
        void didLogin(User user, ArrayList<String> menuCodes, DBConfig dbConfig, ArrayList<Currency> currencies);

        /**
         * Called for every kind of failure, including a reply that lacks one of the expected keys,
         * with no reason passed on.
         */
        void failedToLogin();
    }

    public interface GetBranchesHandler {
        void didGetBranches(ArrayList<Branch> branches);

        void failedToGetBranches(String error);
    }

    public interface GetBranchesGroupsHandler {
        /**
         * Has no failure callback: getBranchesGroups only alerts on failure, so this may never be
         * called.
         */
        void didGetBranchesGroups(ArrayList<BranchesGroup> branchesGroups);
    }

    public interface GetBrandsHandler {
        void didGetBrands(ArrayList<Brand> brands);

        void failedToGetBrands();
    }

    public interface GetCountriesHandler {
        void didGetCountries(ArrayList<Country> countries);

        void failedToGetCountries();
    }

    public interface GetSeasonsHandler {
        void didGetSeasons(ArrayList<Season> seasons);

        void failedToGetSeasons();
    }

    public interface GetMaterialTypesHandler {
        void didGetMaterialTypes(ArrayList<MaterialType> materialTypes);

        void failedToGetMaterialTypes();
    }

    public interface GetMaterialDepartmentsHandler {
        void didGetMaterialDepartments(ArrayList<MaterialDepartment> materialDepartments);

        void failedToGetMaterialDepartments();
    }

    public interface GetFabricsHandler {
        void didGetFabrics(ArrayList<Fabric> fabrics);

        void failedToGetFabrics();
    }

    public interface GetItemsHandler {
        void didGetItems(ArrayList<Item> items);

        void failedToGetItems();
    }

    public interface GetYearsHandler {
        void didGetYears(int[] years);
    }

    public interface SearchItemsHandler {
        void didGetItemsComputerNumbers(ArrayList<String> computerNumbers);
    }

    public interface GetPhotolessItemsHandler {
        void didGetPhotolessItems(ArrayList<Material> materials);

        void failedToGetPhotolessItems(String message);
    }

    public interface GetMaterialQuantitiesHandler {
        void didGetMaterialQuantities(ArrayList<BranchItemQuantity> quantities);

        void failedToGetMaterialQuantities(String error);
    }

    public interface GetImageHandler {
        void didGetImageWithName(String name, Bitmap bitmap);

        /**
         * Called when the image service answers with an empty body, as opposed to
         * failedToGetImageWithName for a request, decode or file-write fault.
         */
        void noImageWithName(String name);

        void failedToGetImageWithName(String name);
    }

    public interface UploadImageHandler {
        void didUploadImageWithName(String name);

        void failedToUploadImageWithName(String name);
    }

    public interface GetModifiedImagesHandler {
        void didGetModifiedImages(ArrayList<FileInfo> fileInfos);

        void failedToGetModifiedImages(String error);
    }

    public interface GetLiveSalesHandler {
        /**
         * Receives the raw array without parsing; failures never reach this handler and are only
         * alerted.
         */
        void didGetLiveSales(JSONArray liveSalesArray);
    }

    public interface GetBranchesTotalDiscountsAndExtrasHandler {
        /**
         * Receives the raw array without parsing; failures are only alerted, never passed here.
         */
        void didGetBranchesTotalDiscAndExtras(JSONArray extrasArray);
    }

    public interface GetLiveSalesItemsHandler {
        /**
         * Receives the raw array without parsing; on failure nothing is called and only an alert
         * is shown.
         */
        void didGetLiveSalesItems(JSONArray itemsArray);
    }

    public interface GetSaleQtyDetailsHandler {
        void didGetSaleQtyDetails(ArrayList<SaleQtyDetailsRow> rows);

        void failedToGetSaleQtyDetails(String msg);
    }

    public interface GetSalesTimeLineHandler {
        void didGetSalesTimeLine(ArrayList<SalesTimeLineRow> rows);

        void failedToGetSalesTimeLine(String msg);
    }

    /**
     * Rows for BestSellerMaterial's JSON constructor, best first.
     */
    public interface GetBestSellersHandler {
        void didGetBestSellers(JSONArray bestSellersArray);

        void failedToGetBestSellers(String error);
    }

    /**
     * Rows for DailySalesRow's JSON constructor, one per branch and day (or shift); each row also
     * holds its payment rows under "Payments".
     */
    public interface GetDailySalesHandler {
        void didGetDailySales(JSONArray dailySalesArray);

        void failedToGetDailySales(String error);
    }

    /**
     * Movement summary rows are named from the server's MovementName / MovementEName.
     */
    public interface GetItemCardHandler {
        void didGetItemCard(Material material,
                            ArrayList<QtyDetailsRow> qtyDetailsRows,
                            ArrayList<PromotionRow> promotionRows,
                            ArrayList<PriceModificationRow> priceModificationRows,
                            ArrayList<PurchaseMovement> purchaseMovements,
                            ArrayList<SizeMovementRow> sizeMovementRows,
                            ArrayList<MovementSummaryRow> movementSummaryRows);

        void failedToGetItemCard(String error);
    }

    /**
     * One row per branch, named after the branch: sold qty, its cost and its value.
     */
    public interface GetItemBranchesMovementHandler {
        void didGetItemBranchesMovement(ArrayList<MovementSummaryRow> rows);

        void failedToGetItemBranchesMovement(String error);
    }

    public interface GetNewsHandler {
        void didGetNews(ArrayList<NewsLine> newsLines);

        void failedToGetNews(String errMsg);
    }

    public interface AddNewsLineHandler {
        void didAddNewsLine();

        void failedToAddNewsLine(String errMsg);
    }

    public interface UpdateNewsLineHandler {
        void didUpdateNewsLine();

        void failedToUpdateNewsLine(String errMsg);
    }

    // endregion

    // region Login

    public void getDBConnections(String server, String userName, String password, final GetDBConnectionsHandler handler) {
        // No connection string is sent because the available connections are what this asks for;
        // only the server and the credentials go.
        Map<String, String> params = new HashMap<>();
        params.put("server", server);
        params.put("user", userName);
        params.put("password", password);
        send(serviceURL(), "GetDBConnections", params, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                // Each row becomes a DBConnection in reply order; an empty reply gives an empty
                // list.
                ArrayList<DBConnection> dbConnections = new ArrayList<>();
                for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
                    dbConnections.add(new DBConnection(json));
                }
                handler.didGetDBConnections(dbConnections);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                // A failure never reaches the handler: the indicator is hidden and the error is
                // alerted, and only when the context is an Activity.
                alert(error);
            }
        });
    }

    /**
     * md5Password is EncryptionHelper.md5old(userName + password).
     */
    public void checkLogin(String userName, String md5Password, boolean encrypted, final CheckLoginHandler handler) {
        Map<String, String> params = connectionParams();
        params.put("userName", userName);
        params.put("password", md5Password);
        // The flag goes as "true" or "false", the String.valueOf text of the boolean.
        params.put("encrypted", String.valueOf(encrypted));
        send(serviceURL(), "CheckLogin", params, new ObjectResponse() {
            @Override
            void didGetObject(JSONObject json) throws JSONException {
                // A missing "Menus", "Currencies", "User" or "Settings" key throws JSONException,
                // which ObjectResponse routes to failedToLogin, so didLogin is never called with
                // partial data.
                ArrayList<String> menuCodes = new ArrayList<>();
                JSONArray menus = json.getJSONArray("Menus");
                for (int i = 0; i < menus.length(); i++) {
                    menuCodes.add(menus.getString(i));
                }
                ArrayList<Currency> currencies = new ArrayList<>();
                for (JSONObject currency : JSONHelper.getJSONObjectListFromJSONArray(json.getJSONArray("Currencies"))) {
                    currencies.add(new Currency(currency));
                }
                handler.didLogin(new User(json.getJSONObject("User")), menuCodes,
                        new DBConfig(json.getJSONObject("Settings")), currencies);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                // The error text is dropped; callers can only tell that the login failed.
                handler.failedToLogin();
            }
        });
    }

    // endregion

    // region Branches and lookups

    public void getBranches(final GetBranchesHandler handler) {
        // The branch list arrives as one array, which parseBranches turns into Branch objects.
        send(serviceURL(), "GetBranches", connectionParams(), new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                handler.didGetBranches(parseBranches(array));
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                // Receives the server text or an exception message; the message may be null.
                handler.failedToGetBranches(error);
            }
        });
    }

    /**
     * Each group arrives with its branches under "Branches".
     */
    public void getBranchesGroups(final GetBranchesGroupsHandler handler) {
        send(serviceURL(), "GetBranchesGroups", connectionParams(), new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) throws JSONException {
                ArrayList<BranchesGroup> branchesGroups = new ArrayList<>();
                for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
                    BranchesGroup branchesGroup = new BranchesGroup(json);
                    // Each group's branches come from its own "Branches" array and are appended to
                    // the list the group exposes; a group without that key throws and fails the
                    // whole reply, not just that group.
                    branchesGroup.getBranchesArray().addAll(parseBranches(json.getJSONArray("Branches")));
                    branchesGroups.add(branchesGroup);
                }
                handler.didGetBranchesGroups(branchesGroups);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                // Failures stop here because GetBranchesGroupsHandler has no failure method.
                alert(error);
            }
        });
    }

    public void getBrands(String searchText, final GetBrandsHandler handler) {
        // lookup adds the search text (empty when null) to the connection parameters; the lookups
        // differ only in the action name and in the model built from each row.
        lookup("GetBrands", searchText, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                ArrayList<Brand> list = new ArrayList<>();
                for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
                    list.add(new Brand(json));
                }
                handler.didGetBrands(list);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                // The error text is not passed on; the handler only learns that the lookup failed.
                handler.failedToGetBrands();
            }
        });
    }

    public void getCountries(String searchText, final GetCountriesHandler handler) {
        lookup("GetCountries", searchText, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                ArrayList<Country> list = new ArrayList<>();
                for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
                    list.add(new Country(json));
                }
                handler.didGetCountries(list);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetCountries();
            }
        });
    }

    public void getSeasons(String searchText, final GetSeasonsHandler handler) {
        lookup("GetSeasons", searchText, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                ArrayList<Season> list = new ArrayList<>();
                for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
                    list.add(new Season(json));
                }
                handler.didGetSeasons(list);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetSeasons();
            }
        });
    }

    public void getMaterialTypes(String searchText, final GetMaterialTypesHandler handler) {
        lookup("GetMaterialTypes", searchText, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                ArrayList<MaterialType> list = new ArrayList<>();
                for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
                    list.add(new MaterialType(json));
                }
                handler.didGetMaterialTypes(list);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetMaterialTypes();
            }
        });
    }

    public void getMaterialDepartments(String searchText, final GetMaterialDepartmentsHandler handler) {
        lookup("GetMaterialDepartments", searchText, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                ArrayList<MaterialDepartment> list = new ArrayList<>();
                for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
                    list.add(new MaterialDepartment(json));
                }
                handler.didGetMaterialDepartments(list);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetMaterialDepartments();
            }
        });
    }

    public void getFabrics(String searchText, final GetFabricsHandler handler) {
        lookup("GetFabrics", searchText, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                ArrayList<Fabric> list = new ArrayList<>();
                for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
                    list.add(new Fabric(json));
                }
                handler.didGetFabrics(list);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetFabrics();
            }
        });
    }

    public void getItems(String searchText, final GetItemsHandler handler) {
        lookup("GetItems", searchText, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                ArrayList<Item> list = new ArrayList<>();
                for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
                    list.add(new Item(json));
                }
                handler.didGetItems(list);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetItems();
            }
        });
    }

    /**
     * The handler has no failure callback, so a failure answers no years.
     */
    public void getYears(String searchText, final GetYearsHandler handler) {
        lookup("GetYears", searchText, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) throws JSONException {
                // The array is sized from the reply, so an empty reply gives an empty years array;
                // an element that cannot be read as an int throws JSONException, which
                // ArrayResponse routes to the failure below.
                int[] years = new int[array.length()];
                for (int i = 0; i < years.length; i++) {
                    years[i] = array.getInt(i);
                }
                handler.didGetYears(years);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                // A failed request therefore looks the same to the caller as a search with no
                // years.
                handler.didGetYears(new int[0]);
            }
        });
    }

    // endregion

    // region Items

    /**
     * A null id or a year of 0 matches any item.
     */
    public void searchItems(String brandID, String countryID, String seasonID, String typeID, String departmentID,
                            String fabricID, String itemID, int year, SearchItemsHandler handler) {
        // Each single id becomes a one-element JSON array and a null id an empty one; year 0
        // becomes "[]" and any other year Y becomes "[Y]".
        searchItems(idArray(brandID), idArray(countryID), idArray(seasonID), idArray(typeID), idArray(departmentID),
                idArray(fabricID), idArray(itemID), year == 0 ? "[]" : "[" + year + "]", handler);
    }

    /**
     * An empty list matches any item. The handler has no failure callback, so a failure answers
     * no computer numbers.
     */
    public void searchItems(ArrayList<Brand> brands, ArrayList<Country> countries, ArrayList<Season> seasons,
                            ArrayList<MaterialType> types, ArrayList<MaterialDepartment> departments,
                            ArrayList<Fabric> fabrics, ArrayList<Item> items, ArrayList<Integer> years,
                            SearchItemsHandler handler) {
        // Lists become JSON arrays of their ids via ids; null years is sent as "[]", the same as
        // an empty list, and a list of two years becomes a two-element array.
        searchItems(ids(brands), ids(countries), ids(seasons), ids(types), ids(departments), ids(fabrics), ids(items),
                new JSONArray(years == null ? new ArrayList<Integer>() : years).toString(), handler);
    }

    private void searchItems(String brands, String countries, String seasons, String types, String departments,
                             String fabrics, String items, String years, final SearchItemsHandler handler) {
        // Both public overloads end here, so the filter keys are defined once, in filterParams.
        send(serviceURL(), "SearchItems", filterParams(brands, countries, seasons, types, departments, fabrics, items, years),
                new ArrayResponse() {
                    @Override
                    void didGetArray(JSONArray array) throws JSONException {
                        // The reply is a flat array of computer numbers, each read as a string in
                        // reply order.
                        ArrayList<String> computerNumbers = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            computerNumbers.add(array.getString(i));
                        }
                        handler.didGetItemsComputerNumbers(computerNumbers);
                    }
                }, new Failure() {
                    @Override
                    void failed(String error) {
                        // Failure is reported as an empty list, which the caller cannot tell apart
                        // from a search that matched nothing.
                        handler.didGetItemsComputerNumbers(new ArrayList<String>());
                    }
                });
    }

    /**
     * Items matching the filters (an empty list matches any) that have no image.
     */
    public void getPhotolessItems(ArrayList<Brand> brands, ArrayList<Country> countries, ArrayList<Season> seasons,
                                  ArrayList<MaterialType> types, ArrayList<MaterialDepartment> departments,
                                  ArrayList<Fabric> fabrics, ArrayList<Item> items, ArrayList<Integer> years,
                                  final GetPhotolessItemsHandler handler) {
        // Encodes the filters exactly as the list overload of searchItems does, but calls
        // GetPhotolessItems and answers with full Material rows instead of computer numbers.
        send(serviceURL(), "GetPhotolessItems", filterParams(ids(brands), ids(countries), ids(seasons), ids(types),
                ids(departments), ids(fabrics), ids(items), new JSONArray(years == null ? new ArrayList<Integer>() : years).toString()),
                new ArrayResponse() {
                    @Override
                    void didGetArray(JSONArray array) {
                        ArrayList<Material> materials = new ArrayList<>();
                        for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
                            materials.add(new Material(json));
                        }
                        handler.didGetPhotolessItems(materials);
                    }
                }, new Failure() {
                    @Override
                    void failed(String error) {
                        handler.failedToGetPhotolessItems(error);
                    }
                });
    }

    /**
     * One row per branch and barcode.
     */
    public void getMaterialQuantities(String computerNo, final GetMaterialQuantitiesHandler handler) {
        // The item's computer number is sent as given next to the connection string.
        Map<String, String> params = connectionParams();
        params.put("computerNo", computerNo);
        send(serviceURL(), "GetMaterialQuantities", params, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                // Each row becomes one BranchItemQuantity, kept in reply order.
                ArrayList<BranchItemQuantity> quantities = new ArrayList<>();
                for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
                    quantities.add(new BranchItemQuantity(json));
                }
                handler.didGetMaterialQuantities(quantities);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetMaterialQuantities(error);
            }
        });
    }

    public void getItemCard(String computerNo, final GetItemCardHandler handler) {
        Map<String, String> params = connectionParams();
        params.put("computerNo", computerNo);
        send(serviceURL(), "GetItemCard", params, new ObjectResponse() {
            @Override
            void didGetObject(JSONObject json) throws JSONException {
                // Every section key must be present as an array; rows throws when one is missing,
                // and the whole card then fails through failedToGetItemCard instead of arriving
                // partly filled.
                ArrayList<QtyDetailsRow> qtyDetailsRows = new ArrayList<>();
                for (JSONObject row : rows(json, "QtyDetails")) {
                    qtyDetailsRows.add(new QtyDetailsRow(row));
                }
                ArrayList<PromotionRow> promotionRows = new ArrayList<>();
                for (JSONObject row : rows(json, "Promotions")) {
                    promotionRows.add(new PromotionRow(row));
                }
                ArrayList<PriceModificationRow> priceModificationRows = new ArrayList<>();
                for (JSONObject row : rows(json, "PriceModifications")) {
                    priceModificationRows.add(new PriceModificationRow(row));
                }
                ArrayList<PurchaseMovement> purchaseMovements = new ArrayList<>();
                for (JSONObject row : rows(json, "Purchases")) {
                    purchaseMovements.add(new PurchaseMovement(row));
                }
                ArrayList<SizeMovementRow> sizeMovementRows = new ArrayList<>();
                for (JSONObject row : rows(json, "SizesMovement")) {
                    sizeMovementRows.add(new SizeMovementRow(row));
                }
                // The material is read from "Material" only after all sections parse; movement
                // summary rows go through movementRows so their names follow the app language at
                // parse time.
                handler.didGetItemCard(new Material(json.getJSONObject("Material")), qtyDetailsRows, promotionRows,
                        priceModificationRows, purchaseMovements, sizeMovementRows, movementRows(rows(json, "MovementSummary")));
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetItemCard(error);
            }
        });
    }

    public void getItemBranchesMovement(String computerNo, final GetItemBranchesMovementHandler handler) {
        Map<String, String> params = connectionParams();
        params.put("computerNo", computerNo);
        send(serviceURL(), "GetItemBranchesMovement", params, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                // Shares movementRows with the item card, so each branch row gets its MovementName
                // or MovementEName in the same way.
                handler.didGetItemBranchesMovement(movementRows(JSONHelper.getJSONObjectListFromJSONArray(array)));
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetItemBranchesMovement(error);
            }
        });
    }

    // endregion

    // region Images

    /**
     * Saves the image as <name>.jpg in the images folder before answering.
     */
    public void getImage(final String name, final GetImageHandler handler) {
        // Image calls carry no connection string and go to imageServiceURL instead of the database
        // service.
        Map<String, String> params = new HashMap<>();
        params.put("imageName", name);
        // A plain WCFResponseHandler is passed, so the body is taken raw as Base64 text instead of
        // being parsed as JSON, and send attaches no parse error handler.
        send(imageServiceURL(), "GetImage", params, new WCFResponseHandler() {
            @Override
            public void didGetResponse(String jsonStr) {
                // An empty body means the server has no image with that name; this is reported
                // separately and nothing is written to disk.
                if (jsonStr.length() == 0) {
                    handler.noImageWithName(name);
                    return;
                }
                Bitmap bitmap;
                try {
                    // Base64.decode throws IllegalArgumentException on malformed input; that
                    // fault, like a failed file write, lands in the catch below.
                    byte[] bytes = Base64.decode(jsonStr, Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    // The decoded bytes are written to disk as received, under the name plus
                    // ".jpg", and the write finishes before any callback, so the file already
                    // exists when the handler runs.
                    File file = AppController.getInstance().getImagePath(name + ".jpg", context);
                    FileOutputStream outputStream = new FileOutputStream(file);
                    outputStream.write(bytes);
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any decode or write fault reports a failure for this name; the file may be
                    // missing or partly written.
                    handler.failedToGetImageWithName(name);
                    return;
                }
                // Reached only after the bytes have been decoded and written.
                handler.didGetImageWithName(name, bitmap);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetImageWithName(name);
            }
        });
    }

    /**
     * The image is stored as <name>.jpg (the extension is added when missing) with the given
     * modification date.
     */
    public void uploadImage(final String name, byte[] bytes, Date modifiedDate, final UploadImageHandler handler) {
        Map<String, String> params = new HashMap<>();
        params.put("imageName", name);
        // NO_WRAP keeps the Base64 text on one line with no inserted line breaks.
        params.put("imageData", Base64.encodeToString(bytes, Base64.NO_WRAP));
        // This date uses slashes where formatDate uses dashes; Locale.ENGLISH keeps the digits
        // Western whatever the device locale.
        params.put("modifiedDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).format(modifiedDate));
        send(imageServiceURL(), "UploadImage", params, new WCFResponseHandler() {
            @Override
            public void didGetResponse(String jsonStr) {
                // The reply body is ignored; any answer that reaches this handler counts as a
                // successful upload.
                handler.didUploadImageWithName(name);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToUploadImageWithName(name);
            }
        });
    }

    /**
     * xmlProfile holds the sync options; filesList is the JSON list of the local images.
     */
    public void getModifiedImages(String xmlProfile, String filesList, final GetModifiedImagesHandler handler) {
        // Both values are sent as given to the image service, with no connection string.
        Map<String, String> params = new HashMap<>();
        params.put("profile", xmlProfile);
        params.put("files", filesList);
        send(imageServiceURL(), "GetModifiedImages", params, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                // Each returned row becomes one FileInfo; an empty reply gives an empty list.
                ArrayList<FileInfo> fileInfos = new ArrayList<>();
                for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
                    fileInfos.add(new FileInfo(json));
                }
                handler.didGetModifiedImages(fileInfos);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetModifiedImages(error);
            }
        });
    }

    // endregion

    // region Sales

    /**
     * Qty and value per branch and grouping row; currencyRate is the rate of the currency the rows'
     * Rate converts to, and a null dbConnection means the selected one.
     */
    public void getLiveSales(ArrayList<Branch> branches, Date startDate, Date endDate, int groupingTypeID,
                             float currencyRate, DBConnection dbConnection, final GetLiveSalesHandler handler) {
        // This is the only action where the caller may choose the connection; connectionParams
        // falls back to the selected one when dbConnection is null.
        Map<String, String> params = connectionParams(dbConnection);
        // branchIDs sends null as "" and any list, even an empty one, as a JSON array of ids.
        params.put("branches", branchIDs(branches));
        params.put("startDate", formatDate(startDate));
        params.put("endDate", formatDate(endDate));
        params.put("groupingTypeID", String.valueOf(groupingTypeID));
        // The float goes through String.valueOf, so a rate of 1 is sent as "1.0".
        params.put("currencyRate", String.valueOf(currencyRate));
        // Failures go to alertFailure because GetLiveSalesHandler has no failure method; the array
        // is passed on unparsed.
        send(serviceURL(), "GetLiveSales", params, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                handler.didGetLiveSales(array);
            }
        }, alertFailure());
    }

    /**
     * Per branch totals (per branches group with byGroups): TotalDisc and TotalExtra in the
     * branch's currency with its Rate, the Local ones in the database currency, so the caller
     * picks by byBranchCurrency. Null branches means all.
     */
    public void getBranchesTotalDiscountsAndExtras(Date startDate, Date endDate, boolean byBranchCurrency,
                                                   ArrayList<Branch> branches, boolean byGroups,
                                                   final GetBranchesTotalDiscountsAndExtrasHandler handler) {
        Map<String, String> params = connectionParams();
        params.put("startDate", formatDate(startDate));
        params.put("endDate", formatDate(endDate));
        params.put("byBranchCurrency", String.valueOf(byBranchCurrency));
        // null branches goes as "", a list as a JSON array of branch ids.
        params.put("branches", branchIDs(branches));
        params.put("byGroups", String.valueOf(byGroups));
        // Failures only hide the indicator and alert; the handler is called only with a parsed
        // array.
        send(serviceURL(), "GetBranchesTotalDiscountsAndExtras", params, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                handler.didGetBranchesTotalDiscAndExtras(array);
            }
        }, alertFailure());
    }

    /**
     * The bill lines behind one grouping row of one branch; withReturns adds the returned lines.
     */
    public void getLiveSalesItems(Date startDate, Date endDate, int branchID, int groupingTypeID, String groupingValue,
                                  boolean withReturns, final GetLiveSalesItemsHandler handler) {
        Map<String, String> params = connectionParams();
        params.put("startDate", formatDate(startDate));
        params.put("endDate", formatDate(endDate));
        params.put("branchID", String.valueOf(branchID));
        params.put("groupingTypeID", String.valueOf(groupingTypeID));
        // The grouping value is sent as given, while the numeric and boolean fields go through
        // String.valueOf.
        params.put("groupingValue", groupingValue);
        params.put("withReturns", String.valueOf(withReturns));
        // Failures only alert; GetLiveSalesItemsHandler is never told.
        send(serviceURL(), "GetLiveSalesItems", params, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                handler.didGetLiveSalesItems(array);
            }
        }, alertFailure());
    }

    /**
     * Sold qty per branch, colour and size; null branches means all.
     */
    public void getSaleQtyDetails(Date startDate, Date endDate, String computerNo, ArrayList<Branch> branches,
                                  final GetSaleQtyDetailsHandler handler) {
        Map<String, String> params = connectionParams();
        params.put("startDate", formatDate(startDate));
        params.put("endDate", formatDate(endDate));
        params.put("computerNo", computerNo);
        params.put("branches", branchIDs(branches));
        send(serviceURL(), "GetSaleQtyDetails", params, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                // Each row becomes one SaleQtyDetailsRow, kept in reply order.
                ArrayList<SaleQtyDetailsRow> rows = new ArrayList<>();
                for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
                    rows.add(new SaleQtyDetailsRow(json));
                }
                handler.didGetSaleQtyDetails(rows);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetSaleQtyDetails(error);
            }
        });
    }

    /**
     * Sold qty per branch over the last week, two weeks, month and three months.
     */
    public void getSalesTimeLine(String computerNo, final GetSalesTimeLineHandler handler) {
        Map<String, String> params = connectionParams();
        // Only the computer number is sent; the periods are not parameters of this call.
        params.put("computerNo", computerNo);
        send(serviceURL(), "GetSalesTimeLine", params, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                ArrayList<SalesTimeLineRow> rows = new ArrayList<>();
                for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
                    rows.add(new SalesTimeLineRow(json));
                }
                handler.didGetSalesTimeLine(rows);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetSalesTimeLine(error);
            }
        });
    }

    /**
     * Items ranked by sold qty in the period and branches, counting only the sales made at the
     * included price kinds.
     */
    public void getBestSellers(Date startDate, Date endDate, ArrayList<Branch> branches, boolean includeEndUser,
                               boolean includeSales, boolean includeSpecial, boolean includeClearance,
                               boolean includeAdditionalPrices, final GetBestSellersHandler handler) {
        Map<String, String> params = connectionParams();
        params.put("startDate", formatDate(startDate));
        params.put("endDate", formatDate(endDate));
        params.put("branches", branchIDs(branches));
        // Each include flag goes as "true" or "false"; the server receives all five on every call.
        params.put("includeEndUser", String.valueOf(includeEndUser));
        params.put("includeSales", String.valueOf(includeSales));
        params.put("includeSpecial", String.valueOf(includeSpecial));
        params.put("includeClearance", String.valueOf(includeClearance));
        params.put("includeAdditionalPrices", String.valueOf(includeAdditionalPrices));
        send(serviceURL(), "GetBestSellers", params, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                // The rows are passed unparsed and in reply order.
                handler.didGetBestSellers(array);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetBestSellers(error);
            }
        });
    }

    /**
     * paymentTypeID 0 means every payment type.
     */
    public void getDailySales(Date startDate, Date endDate, ArrayList<Branch> branches, boolean byShift,
                              boolean showPostedBills, boolean showNonPostedBills, boolean showReturns,
                              int paymentTypeID, final GetDailySalesHandler handler) {
        Map<String, String> params = connectionParams();
        params.put("startDate", formatDate(startDate));
        params.put("endDate", formatDate(endDate));
        params.put("branches", branchIDs(branches));
        // byShift and the three show flags are sent as "true" or "false" text.
        params.put("byShift", String.valueOf(byShift));
        params.put("showPostedBills", String.valueOf(showPostedBills));
        params.put("showNonPostedBills", String.valueOf(showNonPostedBills));
        params.put("showReturns", String.valueOf(showReturns));
        // The payment type id goes as its decimal text, so 0 is sent as "0".
        params.put("paymentTypeID", String.valueOf(paymentTypeID));
        send(serviceURL(), "GetDailySales", params, new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                handler.didGetDailySales(array);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetDailySales(error);
            }
        });
    }

    // endregion

    // region News

    public void getNews(final GetNewsHandler handler) {
        send(serviceURL(), "GetNews", connectionParams(), new ArrayResponse() {
            @Override
            void didGetArray(JSONArray array) {
                // Each row becomes one NewsLine; an empty reply gives an empty list.
                ArrayList<NewsLine> newsLines = new ArrayList<>();
                for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
                    newsLines.add(new NewsLine(json));
                }
                handler.didGetNews(newsLines);
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToGetNews(error);
            }
        });
    }

    public void addNewsLine(String text, Date startDate, Date endDate, final AddNewsLineHandler handler) {
        Map<String, String> params = connectionParams();
        params.put("text", text);
        // Both dates go through formatDate, as 24-hour times with dashes.
        params.put("startDate", formatDate(startDate));
        params.put("endDate", formatDate(endDate));
        // A plain WCFResponseHandler: the reply is not parsed, and any answer counts as success.
        send(serviceURL(), "AddNewsLine", params, new WCFResponseHandler() {
            @Override
            public void didGetResponse(String jsonStr) {
                handler.didAddNewsLine();
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToAddNewsLine(error);
            }
        });
    }

    public void updateNewsLine(NewsLine newsLine, final UpdateNewsLineHandler handler) {
        Map<String, String> params = connectionParams();
        // The line is identified by its id, and the text and both dates are resent from the object
        // as it stands, so edits must be applied to newsLine before this call.
        params.put("newsLineID", String.valueOf(newsLine.getId()));
        params.put("text", newsLine.getText());
        params.put("startDate", formatDate(newsLine.getStartDate()));
        params.put("endDate", formatDate(newsLine.getEndDate()));
        send(serviceURL(), "UpdateNewsLine", params, new WCFResponseHandler() {
            @Override
            public void didGetResponse(String jsonStr) {
                handler.didUpdateNewsLine();
            }
        }, new Failure() {
            @Override
            void failed(String error) {
                handler.failedToUpdateNewsLine(error);
            }
        });
    }

    // endregion

    // region Helpers

    private String serviceURL() {
        // Read from the settings on every call, so a changed URL takes effect on the next request
        // without creating a new OceanService.
        return AppController.getInstance().getSettings(context).webServiceURL;
    }

    private String imageServiceURL() {
        // Also read fresh on every call, separately from the database service URL.
        return AppController.getInstance().getSettings(context).imageServiceURL;
    }

    private Map<String, String> connectionParams() {
        // Shorthand for the selected connection, used by every database action except when
        // getLiveSales is given its own.
        return connectionParams(null);
    }

    private Map<String, String> connectionParams(DBConnection dbConnection) {
        if (dbConnection == null) {
            dbConnection = AppController.getInstance().getSettings(context).selectedDBConnection;
        }
        Map<String, String> params = new HashMap<>();
        // When no connection is selected either, an empty connectionString is sent instead of
        // throwing.
        params.put("connectionString", dbConnection == null ? "" : dbConnection.getConnectionString());
        return params;
    }

    private Map<String, String> filterParams(String brands, String countries, String seasons, String types,
                                             String departments, String fabrics, String items, String years) {
        // Starts from connectionParams, so every filter request also carries the connection
        // string; the eight filter values arrive already encoded as JSON text.
        Map<String, String> params = connectionParams();
        params.put("brands", brands);
        params.put("countries", countries);
        params.put("seasons", seasons);
        params.put("types", types);
        params.put("departments", departments);
        params.put("fabrics", fabrics);
        params.put("items", items);
        params.put("years", years);
        return params;
    }

    private void lookup(String action, String searchText, WCFResponseHandler handler, WCFErrorHandler errorHandler) {
        Map<String, String> params = connectionParams();
        // A null search text is sent as an empty string.
        params.put("searchText", searchText == null ? "" : searchText);
        send(serviceURL(), action, params, handler, errorHandler);
    }

    private void send(String url, String action, Map<String, String> params, WCFResponseHandler handler,
                      WCFErrorHandler errorHandler) {
        // The parse error handler has to be set before the request starts, since ArrayResponse and
        // ObjectResponse call it on bad JSON; a JSONResponse used without send would have none.
        if (handler instanceof JSONResponse) {
            ((JSONResponse) handler).errorHandler = errorHandler;
        }
        // The same Failure object serves both for parse faults and for request errors, and every
        // request shares TIMEOUT.
        new WCFRequest(url, action, params, false, null, null, false, null, null, TIMEOUT, handler, errorHandler).send();
    }

    private static String formatDate(Date date) {
        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe; the output is 24-hour with dashes, and Locale.ENGLISH keeps the digits
        // Western.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(date);
    }

    private static String idArray(String id) {
        // The id stays a string element, so "12" becomes ["12"], not [12].
        return id == null ? "[]" : new JSONArray().put(id).toString();
    }

    private static String ids(List<? extends Modal> list) {
        // Built from getId of each Modal in list order; a null or empty list gives "[]".
        JSONArray array = new JSONArray();
        if (list != null) {
            for (Modal modal : list) {
                array.put(modal.getId());
            }
        }
        return array.toString();
    }

    /**
     * Null means every branch and is sent as an empty string.
     */
    private static String branchIDs(List<Branch> branches) {
        if (branches == null) {
            return "";
        }
        // An empty list therefore still sends "[]", which is distinct from the "" sent for null.
        JSONArray array = new JSONArray();
        for (Branch branch : branches) {
            array.put(branch.getId());
        }
        return array.toString();
    }

    private static ArrayList<Branch> parseBranches(JSONArray array) {
        ArrayList<Branch> branches = new ArrayList<>();
        for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray(array)) {
            // Shared by getBranches and by each group in getBranchesGroups, so both build Branch
            // objects the same way.
            branches.add(new Branch(json));
        }
        return branches;
    }

    private static List<JSONObject> rows(JSONObject json, String key) throws JSONException {
        // Throws JSONException when the key is missing or is not an array, which fails the whole
        // reply it is called from.
        return JSONHelper.getJSONObjectListFromJSONArray(json.getJSONArray(key));
    }

    private static ArrayList<MovementSummaryRow> movementRows(List<JSONObject> jsonRows) {
        ArrayList<MovementSummaryRow> rows = new ArrayList<>();
        for (JSONObject json : jsonRows) {
            MovementSummaryRow row = new MovementSummaryRow(json);
            // The name is chosen once, at parse time, from Tools.isArabic; rows parsed before a
            // language switch keep their old names.
            row.setMovementName(JSONHelper.getString(json, Tools.isArabic() ? "MovementName" : "MovementEName"));
            rows.add(row);
        }
        return rows;
    }

    /**
     * For handlers without a failure callback: hides the caller's indicator and shows the error.
     */
    private Failure alertFailure() {
        return new Failure() {
            @Override
            void failed(String error) {
                alert(error);
            }
        };
    }

    private void alert(String error) {
        // Outside an Activity nothing is shown and the error is dropped.
        if (context instanceof Activity) {
            // The indicator is hidden first so it does not stay on screen around the alert.
            OCNIndicator.hide(context);
            OCNAlert.showErrorMessage(context, error);
        }
    }

    /**
     * Reports server messages, network errors and parse faults alike.
     */
    private abstract static class Failure implements WCFErrorHandler {
        /**
         * Each action implements this to forward the text to its handler or to alert.
         */
        abstract void failed(String error);

        @Override
        public void handleError(String error) {
            // Errors reported by the request pass straight through as their text.
            failed(error);
        }

        @Override
        public void handleException(Exception exception) {
            // getMessage may return null, so failure callbacks can receive a null error string.
            failed(exception.getMessage());
        }
    }

    /**
     * Parses the result; a malformed result goes to the request's failure handler.
     */
    private abstract static class JSONResponse implements WCFResponseHandler {
        /**
         * Set by send just before the request; null if a response object is used without send.
         */
        WCFErrorHandler errorHandler;
    }

    private abstract static class ArrayResponse extends JSONResponse {
        /**
         * Implementations may throw JSONException themselves, for example when a row lacks a
         * required array, and it is routed like an unparsable body.
         */
        abstract void didGetArray(JSONArray array) throws JSONException;

        @Override
        public void didGetResponse(String jsonStr) {
            try {
                // The whole body must be a JSON array; an object or an empty body throws here and
                // goes to the failure handler.
                didGetArray(new JSONArray(jsonStr));
            } catch (JSONException e) {
                // Only JSONException is caught; other runtime exceptions from a subclass's parsing
                // are not turned into failures here.
                errorHandler.handleException(e);
            }
        }
    }

    private abstract static class ObjectResponse extends JSONResponse {
        /**
         * Implementations may throw JSONException for a missing key, and it is routed to the same
         * failure as a malformed body.
         */
        abstract void didGetObject(JSONObject json) throws JSONException;

        @Override
        public void didGetResponse(String jsonStr) {
            try {
                // The whole body must be a JSON object; an array or an empty body throws here and
                // goes to the failure handler.
                didGetObject(new JSONObject(jsonStr));
            } catch (JSONException e) {
                errorHandler.handleException(e);
            }
        }
    }

    // endregion
}
