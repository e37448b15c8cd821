/*
 * Holds one news-ticker entry (id, text, start and end time, show period), either defaulted or
 * read from a JSON record whose dates use the yyyy-MM-dd HH:mm:ss pattern. It implements
 * Serializable so the list screen can pass it to the edit screen as an Intent extra.
 */
package com.bribevo.oceannet.news_ticker;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import tools.JSONHelper;

public class NewsLine implements Serializable {
    private int id;
    private String text;
    private Date startDate;
    private Date endDate;
    private int showPeriod;



    /**
     * Both dates default to the moment of construction, so a fresh entry starts and ends now.
     */
    public NewsLine() {
        this.id = 0;
        this.text = "";
        this.startDate = new Date();
        this.endDate = new Date();
        this.showPeriod = 0;
    }

    public NewsLine(JSONObject data) {
        this.id = JSONHelper.getInt(data, "NewsLineID");
        this.text = JSONHelper.getString(data, "NewsLine");
        // Dates are parsed in the device's default time zone; the English locale keeps parsing
        // independent of the user's language setting.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String value = JSONHelper.getString(data, "StartAt");
        try {
            this.startDate = dateFormat.parse(value);
        } catch (ParseException e) {
            this.startDate = new Date();
        }

        value = JSONHelper.getString(data, "EndAt");
        try {
            this.endDate = dateFormat.parse(value);
        } catch (ParseException e) {
            this.endDate = new Date();
        }

        this.showPeriod = JSONHelper.getInt(data, "ShowPeriod");
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * showPeriod has no setter, so only the constructors set it.
     */
    public int getShowPeriod() {
        return showPeriod;
    }

}
