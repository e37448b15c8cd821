/*
 * Calls OceanService directly against a class-wide ReplacementServer and checks the values each
 * request hands to its callback. Every handler appends what it receives to got, and answer waits
 * until something arrives and then removes the oldest entry. Each request is therefore read before
 * the next is issued, and an unexpected extra callback would shift every later answer. Failures
 * are stored as strings, so an unexpected failure shows up as a mismatch or a failed cast rather
 * than as a hang.
 */
package ocean_service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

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
import modals.Season;
import modals.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ReplacementServer;
import tools.AppController;
import tools.EncryptionHelper;

@RunWith(RobolectricTestRunner.class)
public class OceanServiceTest {

    @ClassRule
    public static ReplacementServer server = new ReplacementServer();

    private Context context;
    private OceanService service;
    /**
     * A first-in, first-out queue of callback results. JUnit creates a new test instance for each
     * test, so the queue starts empty each time.
     */
    private final List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server.configure(context);
        service = new OceanService(context);
    }

    /**
     * Waits for at least one result, then removes and returns the oldest, which keeps answers in
     * request order.
     */
    private Object answer() {
        ReplacementServer.await(() -> !got.isEmpty());
        return got.remove(0);
    }

    @Test
    public void listsTheAccountsDatabasesAndLogsInOnlyWithTheRightPassword() {
        // With this address, account and password the server is expected to list two databases,
        // the second named OceanOutlet.
        service.getDBConnections("127.0.0.1", "sa", "Ocean#2024", list -> got.add(list));
        List<?> databases = (List<?>) answer();
        assertEquals(2, databases.size());
        assertEquals("OceanOutlet", ((DBConnection) databases.get(1)).getDbName());

        OceanService.CheckLoginHandler login = new OceanService.CheckLoginHandler() {
            @Override
            public void didLogin(User user, ArrayList<String> menuCodes, DBConfig dbConfig, ArrayList<Currency> currencies) {
                got.add(Arrays.asList(user, menuCodes, dbConfig, currencies));
            }

            @Override
            public void failedToLogin() {
                got.add("failed");
            }
        };
        // The password is sent as md5old of the plain text. The right one gives a session with
        // user, menu codes, database config and currencies.
        service.checkLogin("admin", EncryptionHelper.md5old("admin1234"), false, login);
        List<?> session = (List<?>) answer();
        assertEquals("admin", ((User) session.get(0)).getUserName());
        // The admin account's only menu code is the upper-cased hash that the main menu treats as
        // full access.
        assertEquals(Arrays.asList(EncryptionHelper.md5old("adminFull_Access_Allowed").toUpperCase()), session.get(1));
        // The configured currency has 3 decimal places, and three currencies are returned in all.
        assertEquals(3, ((DBConfig) session.get(2)).getCurrency().getNumberOfDigitsAfterFloatingPoint());
        assertEquals(3, ((List<?>) session.get(3)).size());
        // A currency without decimals.
        assertEquals(0, ((Currency) ((List<?>) session.get(3)).get(2)).getNumberOfDigitsAfterFloatingPoint());

        // A wrong password ends in failedToLogin, recorded as "failed".
        service.checkLogin("admin", EncryptionHelper.md5old("admin9999"), false, login);
        assertEquals("failed", answer());
    }

    @Test
    public void listsBranchesAndFillsEachGroupWithItsBranches() {
        service.getBranches(new OceanService.GetBranchesHandler() {
            @Override
            public void didGetBranches(ArrayList<Branch> branches) {
                got.add(branches);
            }

            @Override
            public void failedToGetBranches(String error) {
                got.add(error);
            }
        });
        // Four branches are expected, and then two groups. In the second group, the second branch
        // has id 4.
        assertEquals(4, ((List<?>) answer()).size());

        service.getBranchesGroups(groups -> got.add(groups));
        @SuppressWarnings("unchecked")
        List<BranchesGroup> groups = (List<BranchesGroup>) answer();
        assertEquals(2, groups.size());
        assertEquals(4, groups.get(1).getBranchesArray().get(1).getId());
    }

    @Test
    public void lookupsAreNarrowedByTheSearchText() {
        OceanService.GetBrandsHandler brands = new OceanService.GetBrandsHandler() {
            @Override
            public void didGetBrands(ArrayList<Brand> list) {
                got.add(list);
            }

            @Override
            public void failedToGetBrands() {
                got.add("failed");
            }
        };
        // A null search text applies no narrowing, so all four brands come back. "NO" narrows the
        // list to brand 1 alone.
        service.getBrands(null, brands);
        assertEquals(4, ((List<?>) answer()).size());
        service.getBrands("NO", brands);
        List<?> found = (List<?>) answer();
        assertEquals(1, found.size());
        assertEquals("1", ((Brand) found.get(0)).getId());

        service.getYears(null, years -> got.add(years));
        // Years come back as an int array. With "23" as the search text only 2023 is left.
        assertArrayEquals(new int[]{2022, 2023, 2024}, (int[]) answer());
        service.getYears("23", years -> got.add(years));
        assertArrayEquals(new int[]{2023}, (int[]) answer());
    }

    @Test
    public void searchesItemsByOneIdOrByLists() throws Exception {
        // The single id "1" with every list null and 0 is expected to give these three items in
        // this order.
        service.searchItems("1", null, null, null, null, null, null, 0, numbers -> got.add(numbers));
        assertEquals(Arrays.asList("10001", "10005", "10009"), answer());

        // Brand 1 together with the years 2023 and 2024, where the empty lists add no filter, is
        // expected to give only 10005 and 10009.
        ArrayList<Brand> brands = new ArrayList<>(Arrays.asList(new Brand(new JSONObject("{\"BrandID\":\"1\"}"))));
        service.searchItems(brands, new ArrayList<Country>(), new ArrayList<Season>(), new ArrayList<MaterialType>(),
                new ArrayList<MaterialDepartment>(), new ArrayList<Fabric>(), new ArrayList<Item>(),
                new ArrayList<>(Arrays.asList(2023, 2024)), numbers -> got.add(numbers));
        assertEquals(Arrays.asList("10005", "10009"), answer());
    }

    @Test
    public void downloadsAnImageIntoTheCacheAndTellsWhenThereIsNone() throws Exception {
        OceanService.GetImageHandler handler = new OceanService.GetImageHandler() {
            @Override
            public void didGetImageWithName(String name, Bitmap bitmap) {
                got.add(name);
            }

            @Override
            public void noImageWithName(String name) {
                got.add("none " + name);
            }

            @Override
            public void failedToGetImageWithName(String name) {
                got.add("failed " + name);
            }
        };
        // The cached file must match the server's 10001.jpg byte for byte.
        service.getImage("10001", handler);
        assertEquals("10001", answer());
        File cached = AppController.getInstance().getImagePath("10001.jpg", context);
        assertArrayEquals(Files.readAllBytes(new File(server.images(), "10001.jpg").toPath()), Files.readAllBytes(cached.toPath()));

        // Item 10012 has no image, so noImageWithName fires rather than the failure callback.
        service.getImage("10012", handler);
        assertEquals("none 10012", answer());
    }

    @Test
    public void anUploadedImageIsOfferedBySyncAndItsItemIsNoLongerPhotoless() throws Exception {
        // Only department 2 is set, and every other list is empty. Before the upload the photoless
        // items are 10007 and 10012.
        ArrayList<MaterialDepartment> shoes = new ArrayList<>(Arrays.asList(new MaterialDepartment(new JSONObject("{\"DeptID\":\"2\"}"))));
        service.getPhotolessItems(new ArrayList<Brand>(), new ArrayList<Country>(), new ArrayList<Season>(),
                new ArrayList<MaterialType>(), shoes, new ArrayList<Fabric>(), new ArrayList<Item>(),
                new ArrayList<Integer>(), photoless());
        assertEquals(Arrays.asList("10007", "10012"), answer());

        // A fixed modification time, so the later sync answer can be compared with it exactly.
        Date modified = new Date(1714550400000L);
        // The bytes of 10002's image are uploaded as 10007's picture.
        byte[] bytes = Files.readAllBytes(new File(server.images(), "10002.jpg").toPath());
        service.uploadImage("10007", bytes, modified, new OceanService.UploadImageHandler() {
            @Override
            public void didUploadImageWithName(String name) {
                got.add(name);
            }

            @Override
            public void failedToUploadImageWithName(String name) {
                got.add("failed " + name);
            }
        });
        assertEquals("10007", answer());

        // The profile allows jpg and jpeg extensions in both cases and turns on syncing of new
        // server files. The device list names only 10001.jpg, which the test expects never to
        // appear in the answer.
        String profile = "<root><extensions>.jpg,.JPG,.jpeg,.JPEG</extensions><syncNewServerFiles>true</syncNewServerFiles></root>";
        service.getModifiedImages(profile, "[{\"n\":\"10001.jpg\",\"md\":\"2000/01/01 00:00:00\",\"s\":\"1\"}]",
                new OceanService.GetModifiedImagesHandler() {
                    @Override
                    public void didGetModifiedImages(ArrayList<FileInfo> fileInfos) {
                        got.add(fileInfos);
                    }

                    @Override
                    public void failedToGetModifiedImages(String error) {
                        got.add(error);
                    }
                });
        FileInfo uploaded = null;
        for (Object info : (List<?>) answer()) {
            assertTrue(((FileInfo) info).getName(), !((FileInfo) info).getName().equals("10001.jpg"));
            if (((FileInfo) info).getName().equals("10007.jpg")) {
                uploaded = (FileInfo) info;
            }
        }
        // The uploaded 10007.jpg is expected to be offered for download, carrying exactly the
        // modification date sent with the upload.
        assertEquals(FileInfo.SYNC_ACTION_DOWNLOAD, uploaded.getSyncAction());
        assertEquals(modified, uploaded.getModifiedDate());

        service.getPhotolessItems(new ArrayList<Brand>(), new ArrayList<Country>(), new ArrayList<Season>(),
                new ArrayList<MaterialType>(), shoes, new ArrayList<Fabric>(), new ArrayList<Item>(),
                new ArrayList<Integer>(), photoless());
        // With 10007 now having an image, only 10012 is still photoless.
        assertEquals(Arrays.asList("10012"), answer());
    }

    /**
     * Reduces each returned Material to its computer number, so answers can be compared as plain
     * string lists.
     */
    private OceanService.GetPhotolessItemsHandler photoless() {
        return new OceanService.GetPhotolessItemsHandler() {
            @Override
            public void didGetPhotolessItems(ArrayList<Material> materials) {
                List<String> numbers = new ArrayList<>();
                for (Material material : materials) {
                    numbers.add(material.getComputerNo());
                }
                got.add(numbers);
            }

            @Override
            public void failedToGetPhotolessItems(String message) {
                got.add(message);
            }
        };
    }
}
