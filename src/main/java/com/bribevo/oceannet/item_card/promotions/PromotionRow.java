/*
 * Holds one promotion read from a JSON object: a start date trimmed to 10 characters, an integer
 * type code, and the prices before and after. getPromotionTypeName turns the type code into a
 * localized label using the caller's context. The class is Serializable so lists of promotions can
 * be passed in intent extras.
 */
package com.bribevo.oceannet.item_card.promotions;

import android.content.Context;

import com.bribevo.oceannet.R;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;

public class PromotionRow implements Serializable {

    /**
     * These codes are compared with the JSON "OFType" value in getPromotionTypeName.
     */
    public static int PROMOTION_TYPE_SALES = 0;
    public static int PROMOTION_TYPE_SPECIAL_OFFER = 1;
    public static int PROMOTION_TYPE_DISCOUNT = 2;

    private String startDate;
    private int type;
    private float priceBefore, priceAfter;

    public PromotionRow(JSONObject jsonRow){
        String tempDate = JSONHelper.getString(jsonRow, "FromDate");
        // Anything longer than 10 characters is cut to its first 10, so "YYYY-MM-DDThh:mm" becomes
        // "YYYY-MM-DD".
        startDate = tempDate.length() > 10 ? tempDate.substring(0, 10) : tempDate;
        type = JSONHelper.getInt(jsonRow, "OFType");
        // The before price comes from "EndUser" and the after price from "Price".
        priceBefore = JSONHelper.getFloat(jsonRow, "EndUser");
        priceAfter = JSONHelper.getFloat(jsonRow, "Price");
    }

    /**
     *
     * @param context the current app context, to perform and get the current localized string
     * @return the promotion type as localized string
     */
    public String getPromotionTypeName(Context context){
        // Any code other than 0 or 1 falls through to the discounts label. That covers 2 and also
        // unlisted codes such as 7.
        if (type == PROMOTION_TYPE_SALES) return context.getString(R.string.sales);
        else if (type == PROMOTION_TYPE_SPECIAL_OFFER) return context.getString(R.string.special_offer);
        return context.getString(R.string.discounts);
    }

    public String getStartDate() {
        return startDate;
    }

    public int getType() {
        return type;
    }

    public float getPriceBefore() {
        return priceBefore;
    }

    public float getPriceAfter() {
        return priceAfter;
    }
}
