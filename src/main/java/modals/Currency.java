/*
 * Builds a currency from JSON: its names, a sub-unit name, a rate, a symbol and the number of
 * decimals used when showing prices. getFractionDigitsFormat turns that count into a format
 * pattern. The constructor first sets every field to a default, then overwrites each one only when
 * its key is present, so missing keys keep the defaults.
 */
package modals;

import org.json.JSONException;
import org.json.JSONObject;

import tools.Tools;

public class Currency {

    /**
     * Key names the constructor looks up in the currency JSON.
     */
    private final String CURRENCY_ID = "CurrencyID";
    private final String NAME = "CurrencyName";
    private final String ENAME = "CurrencyEName";
    private final String PART_NAME = "PartName";
    private final String PART_E_NAME = "PartEName";
    private final String PART_PRECISION = "PartPrecition";
    private final String RATE = "Rate";
    private final String SYMBOL = "CurrencySymbol";
    private final String PRICES_DIGITS = "PricesDigits";

    /**
     * The fields below hold the parsed values; Id and rate arrive as text and are parsed to
     * numbers.
     */
    private int Id;
    private String name;
    private String eName;
    private String localizedName;
    private String partName;
    private String partEName;
    private String partPrecision;
    private float rate;
    private String symbol;
    /**
     * Decimal places for prices, derived from the PricesDigits text; stays 0 when that key is
     * absent.
     */
    private int numberOfDigitsAfterFloatingPoint;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        this.Id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String geteName() {
        return eName;
    }

    public void seteName(String eName) {
        this.eName = eName;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public void setLocalizedName(String localizedName) {
        this.localizedName = localizedName;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPartEName() {
        return partEName;
    }

    public void setPartEName(String partEName) {
        this.partEName = partEName;
    }

    public String getPartPrecision() {
        return partPrecision;
    }

    public void setPartPrecision(String PartPrecision) {
        this.partPrecision = PartPrecision;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getNumberOfDigitsAfterFloatingPoint() {
        return numberOfDigitsAfterFloatingPoint;
    }

    public void setNumberOfDigitsAfterFloatingPoint(int numOfDigits) {
        this.numberOfDigitsAfterFloatingPoint = numOfDigits;
    }

    /**
     * Builds a String.format pattern from the decimal count: 2 gives "%.2f", so 3.5f formats as
     * "3.50", and 0 gives "%.0f".
     */
    public String getFractionDigitsFormat()
    {
        return "%." + Integer.toString(numberOfDigitsAfterFloatingPoint) + "f";
    }

    /**
     * The defaults come before the try, so a JSONException partway through leaves every field not
     * yet read at its default rather than unset.
     */
    public Currency(JSONObject currencyJSON) {
        Id = 0;
        name = "";
        eName = "";
        localizedName = "";

        partName = "";
        partEName = "";
        partPrecision = "";
        rate = 0.0f;

        symbol = "";

        numberOfDigitsAfterFloatingPoint = 0;

        try {
            // Id and rate are stored as strings in the JSON, so they are read with getString and
            // then parsed.
            if (currencyJSON.has(CURRENCY_ID)) {
                Id = Integer.parseInt(currencyJSON.getString(CURRENCY_ID));
            }
            if (currencyJSON.has(NAME)) {
                name = currencyJSON.getString(NAME);
            }
            if (currencyJSON.has(ENAME)) {
                eName = currencyJSON.getString(ENAME);
            }
            // Chosen after both names are read; if a name key is absent, its "" default is used.
            localizedName = Tools.isArabic() ? name : eName;

            if (currencyJSON.has(PART_NAME)) {
                partName = currencyJSON.getString(PART_NAME);
            }
            if (currencyJSON.has(PART_E_NAME)) {
                partEName = currencyJSON.getString(PART_E_NAME);
            }
            if (currencyJSON.has(PART_PRECISION)) {
                partPrecision = currencyJSON.getString(PART_PRECISION);
            }
            if (currencyJSON.has(RATE)) {
                rate = Float.parseFloat(currencyJSON.getString(RATE));
            }

            if (currencyJSON.has(SYMBOL)) {
                symbol = currencyJSON.getString(SYMBOL);
            }

            if (currencyJSON.has(PRICES_DIGITS)) {
                // The digit count is the length of the PricesDigits text minus two. For "0.00"
                // that is 4 - 2 = 2, and "0" or "" have none.
                numberOfDigitsAfterFloatingPoint = Math.max(currencyJSON.getString(PRICES_DIGITS).length() - 2, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
