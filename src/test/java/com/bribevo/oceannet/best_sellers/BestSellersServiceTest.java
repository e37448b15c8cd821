package com.bribevo.oceannet.best_sellers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import modals.Branch;

import ocean_service.OceanService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.ReplacementServer;
import tools.JSONHelper;

@RunWith(RobolectricTestRunner.class)
public class BestSellersServiceTest {

    @ClassRule
    public static ReplacementServer server = new ReplacementServer();

    private final List<Object> got = new ArrayList<>();

    private List<BestSellerMaterial> bestSellers(boolean includeClearance) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        server.configure(context);
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        Date end = cal.getTime();
        cal.add(Calendar.DATE, -7);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        ArrayList<Branch> branches = new ArrayList<>(Arrays.asList(
                new Branch(new JSONObject("{\"BranchID\":1}")), new Branch(new JSONObject("{\"BranchID\":2}"))));

        new OceanService(context).getBestSellers(cal.getTime(), end, branches, true, true, true, includeClearance, true,
                new OceanService.GetBestSellersHandler() {
                    @Override
                    public void didGetBestSellers(JSONArray array) {
                        got.add(array);
                    }

                    @Override
                    public void failedToGetBestSellers(String error) {
                        got.add(error);
                    }
                });
        ReplacementServer.await(() -> !got.isEmpty());
        List<BestSellerMaterial> rows = new ArrayList<>();
        for (JSONObject json : JSONHelper.getJSONObjectListFromJSONArray((JSONArray) got.remove(0))) {
            rows.add(new BestSellerMaterial(json));
        }
        for (int i = 1; i < rows.size(); i++) {
            assertTrue(rows.get(i - 1).getSaleQty() >= rows.get(i).getSaleQty());
        }
        return rows;
    }

    @Test
    public void ranksTheWeeksItemsBySoldQtyAtTheIncludedPriceKinds() throws Exception {
        // Item 10010 in the last week: 2 (16.7, 3.34 off) and 3 (10.0, clearance) in branch 1, 2 (16.7) in branch 2.
        List<BestSellerMaterial> all = bestSellers(true);
        assertEquals(9, all.size());
        BestSellerMaterial first = all.get(0);
        assertEquals("10010", first.getComputerNo());
        assertEquals(7, first.getSaleQty());
        assertEquals(93.46f, first.getSaleValue(), 0.001f);
        assertEquals(7 * 7.6f, first.getSaleCost(), 0.001f);
        assertEquals(12, first.getStockQty());

        List<BestSellerMaterial> noClearance = bestSellers(false);
        assertEquals("10008", noClearance.get(0).getComputerNo());
        BestSellerMaterial item = noClearance.get(3);
        assertEquals("10010", item.getComputerNo());
        assertEquals(4, item.getSaleQty());
        assertEquals(63.46f, item.getSaleValue(), 0.001f);
    }
}
