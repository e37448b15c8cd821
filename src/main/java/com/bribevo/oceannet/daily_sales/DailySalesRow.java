/*
 * Turns one JSON object of a daily sales report into a row of figures. The constructor reads the
 * branch, an optional date, the shift, the currency and each amount. It then takes returns out of
 * sales when the caller says they are still included, and scales the amounts by the currency rate
 * according to the caller's flags. It finishes by deriving net cash. Sub rows and payment rows are
 * lists the caller fills after construction, and the fraction digit count set from outside drives
 * the format string that display code uses for every value.
 */
package com.bribevo.oceannet.daily_sales;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import modals.Branch;
import modals.PaymentRow;

import org.json.JSONObject;

import tools.JSONHelper;

/**
 * Daily Sales row parsed from a JSON object, optionally holding sub rows and payment rows
 */

class DailySalesRow implements Serializable {

    /**
     * Created on the first call to getPaymentRows, so that getter never returns null, even for
     * rows built with the no-argument constructor.
     */
    private ArrayList<PaymentRow> paymentRows;

    /**
     * Number of decimals used by getDecimalFormat; it stays 0 until set, which gives whole-number
     * output.
     */
    private int fractionDigitsCount = 0;

    /**
     * Starts as an empty list rather than null; setSubRows replaces the list reference instead of
     * copying into it.
     */
    private ArrayList<DailySalesRow> subRows = new ArrayList<>();

    private Branch branch;

    /**
     * Keeps the raw BLDate text even when parsing fails, in which case date stays null.
     */
    private String dateStr;
    private Date date;
    private int shiftNo,
            currencyID;
    private float currencyRate;
    private String name;
    private float sales,
            returns,
            discounts,
            extras,
            tax,
            corrections,
            netSales,
            creditInvoices,
            exportReturnVoucher,
            collectReturnVoucher,
            exportReservations,
            collectReservations,
            expenses,
            otherCurrencies;
    private int qty;
    private float receivedCash,
            returnedCash,
            netCash;

    /**
     * Leaves every amount at zero and branch, name and date null, for callers that fill a row
     * through the setters.
     */
    DailySalesRow() {
    }


    /**
     * salesInCurrent and returnsSubtracted describe how the incoming figures were sent, and they
     * decide the netting and currency steps below.
     */
    DailySalesRow(JSONObject rowJSON, boolean salesInCurrent, boolean returnsSubtracted) {
        branch = new Branch(rowJSON);

        if (rowJSON.has("BLDate")) {
            dateStr = JSONHelper.getString(rowJSON, "BLDate");
            try {
                // Pick the date pattern from the separator and the order of the date fields
                String dateFormat = "";

                // Only the text before the first space is checked for a separator.
                // SimpleDateFormat.parse stops at the end of the pattern, so a trailing time part
                // in dateStr is ignored.
                String datePart = dateStr.split(" ")[0];

                String[] dashDate = datePart.split("-"),
                        singleQuoteDate = datePart.split("''"),
                        slashDate = datePart.split("/");

                // A four-character first field is taken as the year; with dashes, any other first
                // field is read as the day.
                if (dashDate.length > 1) {
                    dateFormat = dashDate[0].length() == 4 ? "yyyy-MM-dd" : "dd-MM-yyyy";
                } else if (singleQuoteDate.length > 1) {
                    // In a pattern, two quotes stand for one quote of the text.
                    dateFormat = singleQuoteDate[0].length() == 4 ? ((Integer.parseInt(singleQuoteDate[1]) > 12) ? "yyyy''''dd''''MM" : "yyyy''''MM''''dd") : ((Integer.parseInt(singleQuoteDate[1]) > 12) ? "dd''''MM''''yyyy" : "MM''''dd''''yyyy");
                } else if (slashDate.length > 1) {
                    // With the year first, a middle field above 12 cannot be a month, so it is
                    // read as the day: a middle field of 25 selects yyyy/dd/MM.
                    dateFormat = slashDate[0].length() == 4 ? ((Integer.parseInt(slashDate[1]) > 12) ? "yyyy/dd/MM" : "yyyy/MM/dd") : ((Integer.parseInt(slashDate[1]) > 12) ? "dd/MM/yyyy" : "MM/dd/yyyy");
                }
                // Any failure lands in the catch and leaves date null, including a non-numeric
                // field in parseInt or text that does not match the chosen pattern.
                date = new SimpleDateFormat(dateFormat, Locale.getDefault()).parse(dateStr);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        shiftNo = JSONHelper.getInt(rowJSON, "ShiftNo");
        currencyID = JSONHelper.getInt(rowJSON, "CurrencyID");
        currencyRate = JSONHelper.getFloat(rowJSON, "Rate");

        name = JSONHelper.getString(rowJSON, "SortBy");

        sales = JSONHelper.getFloat(rowJSON, "TatalSale");
        returns = JSONHelper.getFloat(rowJSON, "TotalRetern");
        discounts = JSONHelper.getFloat(rowJSON, "TotalDisc");
        extras = JSONHelper.getFloat(rowJSON, "TotalExtra");
        tax = JSONHelper.getFloat(rowJSON, "Tax");
        corrections = JSONHelper.getFloat(rowJSON, "TCorrection");
        netSales = JSONHelper.getFloat(rowJSON, "FinalVal");
        creditInvoices = JSONHelper.getFloat(rowJSON, "TotalAcc");
        exportReturnVoucher = JSONHelper.getFloat(rowJSON, "TRCvValue");
        collectReturnVoucher = JSONHelper.getFloat(rowJSON, "TCvValue");
        exportReservations = JSONHelper.getFloat(rowJSON, "TRCri");
        collectReservations = JSONHelper.getFloat(rowJSON, "TCri");
        expenses = JSONHelper.getFloat(rowJSON, "TExpenses");
        otherCurrencies = JSONHelper.getFloat(rowJSON, "TOtherCurrencies");

        qty = JSONHelper.getInt(rowJSON, "TotalQty");

        receivedCash = JSONHelper.getFloat(rowJSON, "1");
        // The raw JSON figure is kept in returnedCashNotConverted so that the later scaling starts
        // from it rather than from the field.
        float returnedCashNotConverted = returnedCash = JSONHelper.getFloat(rowJSON, "TotalReternCash");

        // When the source still counts returns inside sales, they are taken out here, before any
        // currency step: sales 100 and returns 10 become sales 90.
        if (!returnsSubtracted) {
            sales -= returns;
        }

        // Sales and returns follow their own currency rule. With currency 1 they are multiplied by
        // the rate unless already in current. With any other currency they are divided by it, but
        // only when in current. With rate 2, sales of 90 become 180 in the first case and 45 in
        // the second.
        if (currencyID == 1) {
            if (!salesInCurrent) {
                sales *= currencyRate;
                returns *= currencyRate;
            }
        } else {
            if (salesInCurrent) {
                sales /= currencyRate;
                returns /= currencyRate;
            }
        }

        // Every other amount is scaled by the rate only when figures are not in current, whatever
        // the currency id; receivedCash and qty are never scaled here.
        if (!salesInCurrent) {
            discounts *= currencyRate;
            extras *= currencyRate;
            tax *= currencyRate;
            corrections *= currencyRate;
            netSales *= currencyRate;
            creditInvoices *= currencyRate;
            exportReturnVoucher *= currencyRate;
            collectReturnVoucher *= currencyRate;
            exportReservations *= currencyRate;
            collectReservations *= currencyRate;
            expenses *= currencyRate;
            otherCurrencies *= currencyRate;
            returnedCash = returnedCashNotConverted * currencyRate;
        }

        // Computed once, after scaling: received 500, returned 50, expenses 30 and other
        // currencies 20 give 400. The setters below do not recompute it.
        netCash = receivedCash - returnedCash - expenses - otherCurrencies;

    }

    ArrayList<DailySalesRow> getSubRows() {
        return subRows;
    }

    void setSubRows(ArrayList<DailySalesRow> subRows) {
        this.subRows = subRows;
    }

    ArrayList<PaymentRow> getPaymentRows() {
        if (paymentRows == null) {
            paymentRows = new ArrayList<>();
        }
        return paymentRows;
    }

    int getFractionDigitsCount() {
        return fractionDigitsCount;
    }

    void setFractionDigitsCount(int fractionDigitsCount) {
        this.fractionDigitsCount = fractionDigitsCount;
    }

    public Date getDate() {
        return date;
    }

    String getDateStr() {
        return dateStr;
    }

    int getShiftNo() {
        return shiftNo;
    }

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = name;
    }

    Branch getBranch() {
        return branch;
    }

    void setBranch(Branch branch) {
        this.branch = branch;
    }

    int getCurrencyID() {
        return currencyID;
    }

    float getCurrencyRate() {
        return currencyRate;
    }

    float getSales() {
        return sales;
    }

    void setSales(float sales) {
        this.sales = sales;
    }

    float getReturns() {
        return returns;
    }

    void setReturns(float returns) {
        this.returns = returns;
    }

    float getDiscounts() {
        return discounts;
    }

    void setDiscounts(float discounts) {
        this.discounts = discounts;
    }

    float getExtras() {
        return extras;
    }

    void setExtras(float extras) {
        this.extras = extras;
    }

    float getTax() {
        return tax;
    }

    void setTax(float tax) {
        this.tax = tax;
    }

    float getCorrections() {
        return corrections;
    }

    void setCorrections(float corrections) {
        this.corrections = corrections;
    }

    float getNetSales() {
        return netSales;
    }

    void setNetSales(float netSales) {
        this.netSales = netSales;
    }

    float getCreditInvoices() {
        return creditInvoices;
    }

    void setCreditInvoices(float creditInvoices) {
        this.creditInvoices = creditInvoices;
    }

    float getExportReturnVoucher() {
        return exportReturnVoucher;
    }

    void setExportReturnVoucher(float exportReturnVoucher) {
        this.exportReturnVoucher = exportReturnVoucher;
    }

    float getCollectReturnVoucher() {
        return collectReturnVoucher;
    }

    void setCollectReturnVoucher(float collectReturnVoucher) {
        this.collectReturnVoucher = collectReturnVoucher;
    }

    float getExportReservations() {
        return exportReservations;
    }

    void setExportReservations(float exportReservations) {
        this.exportReservations = exportReservations;
    }

    float getCollectReservations() {
        return collectReservations;
    }

    void setCollectReservations(float collectReservations) {
        this.collectReservations = collectReservations;
    }

    float getExpenses() {
        return expenses;
    }

    void setExpenses(float expenses) {
        this.expenses = expenses;
    }

    float getOtherCurrencies() {
        return otherCurrencies;
    }

    void setOtherCurrencies(float otherCurrencies) {
        this.otherCurrencies = otherCurrencies;
    }

    int getQty() {
        return qty;
    }

    void setQty(int qty) {
        this.qty = qty;
    }

    float getReceivedCash() {
        return receivedCash;
    }

    void setReceivedCash(float receivedCash) {
        this.receivedCash = receivedCash;
    }

    float getReturnedCash() {
        return returnedCash;
    }

    void setReturnedCash(float returnedCash) {
        this.returnedCash = returnedCash;
    }

    float getNetCash() {
        return netCash;
    }

    void setNetCash(float netCash) {
        this.netCash = netCash;
    }

    /**
     * Builds a String.format pattern from the digit count, for example %.2f for a count of 2.
     */
    String getDecimalFormat() {
        return "%." + Integer.toString(fractionDigitsCount) + "f";
    }
}
