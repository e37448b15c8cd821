/*
 * Holds one material read from a flat JSON object: its ids and codes, Arabic and English names,
 * classification objects, year, several price levels, costs, description and stand number. The
 * constructor hands the same JSON to each classification class, so keys such as "BrandID" and
 * "ColorID" sit beside "MTID" rather than in nested objects. BillMaterial reuses this constructor
 * for bill lines. Everything else is read-only access.
 */
package modals;

import java.io.Serializable;

import org.json.JSONObject;

import tools.JSONHelper;
import tools.Tools;

public class Material implements Serializable {
    /**
     * These fields are set only in the constructor, and this class has no setters, so a Material
     * keeps its values after it is built.
     */
    private int MTID;
    private String computerNo;
    private String modelNo;
    private String name;
    private String eName;
    private String localizedName;
    private Brand brand;
    private Item item;
    private Country country;
    private MaterialDepartment department;
    private MaterialType type;
    private Fabric fabric;
    private Season season;
    private MaterialColor color;
    private MaterialSize size;
    private int year;
    private float whole;
    private float special;
    private float sale;
    private float clearance;
    private float minPrice;
    private float endUser;
    private float lastBuy;
    private float localCost;
    private String description;
    private String standNo;

    /**
     * Every classification object is created from the same JSON, so after construction getBrand
     * and the other classification getters return an object rather than null.
     */
    public Material(JSONObject JSON) {
        MTID = JSONHelper.getInt(JSON, "MTID");
        computerNo = JSONHelper.getString(JSON, "ComputerNo");
        modelNo = JSONHelper.getString(JSON, "ModelNo");
        name = JSONHelper.getString(JSON, "MTName");
        eName = JSONHelper.getString(JSON, "MTEName");
        // Chosen once here from Tools.isArabic(); a later language switch does not update it.
        localizedName = Tools.isArabic() ? name : eName;
        brand = new Brand(JSON);
        item = new Item(JSON);
        country = new Country(JSON);
        department = new MaterialDepartment(JSON);
        type = new MaterialType(JSON);
        fabric = new Fabric(JSON);
        season = new Season(JSON);
        color = new MaterialColor(JSON);
        size = new MaterialSize(JSON);
        year = JSONHelper.getInt(JSON, "ItemYear");
        // Price levels and costs are read as floats from keys named like the fields, such as
        // "Whole", "EndUser" and "LastBuy".
        whole = JSONHelper.getFloat(JSON, "Whole");
        special = JSONHelper.getFloat(JSON, "Special");
        sale = JSONHelper.getFloat(JSON, "Sale");
        clearance = JSONHelper.getFloat(JSON, "Clearance");
        minPrice = JSONHelper.getFloat(JSON, "MinPrice");
        endUser = JSONHelper.getFloat(JSON, "EndUser");
        lastBuy = JSONHelper.getFloat(JSON, "LastBuy");
        localCost = JSONHelper.getFloat(JSON, "LocalCost");
        description = JSONHelper.getString(JSON, "Des");
        standNo = JSONHelper.getString(JSON, "StandNo");
    }

    public String getComputerNo() {
        return computerNo;
    }

    public String getName() {
        return name;
    }

    /**
     * getEName and geteName both return eName.
     */
    public String getEName() {
        return eName;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    public Brand getBrand() {
        return brand;
    }

    public int getMTID() {
        return MTID;
    }

    public String getModelNo() {
        return modelNo;
    }

    public String geteName() {
        return eName;
    }

    public Item getItem() {
        return item;
    }

    public Country getCountry() {
        return country;
    }

    public MaterialDepartment getDepartment() {
        return department;
    }

    public MaterialType getType() {
        return type;
    }

    public Fabric getFabric() {
        return fabric;
    }

    public Season getSeason() {
        return season;
    }

    public MaterialSize getSize() {
        return size;
    }

    public MaterialColor getColor() {
        return color;
    }

    public int getYear() {
        return year;
    }

    public float getWhole() {
        return whole;
    }

    public float getSpecial() {
        return special;
    }

    public float getSale() {
        return sale;
    }

    public float getClearance() {
        return clearance;
    }

    public float getMinPrice() {
        return minPrice;
    }

    public float getEndUser() {
        return endUser;
    }

    public float getLastBuy() {
        return lastBuy;
    }

    public float getLocalCost() {
        return localCost;
    }

    public String getDescription() {
        return description;
    }

    public String getStandNo() {
        return standNo;
    }
}
