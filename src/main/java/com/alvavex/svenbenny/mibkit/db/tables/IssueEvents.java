/*
 * Room entity for the issue_events table: each row holds a product id, price and currency, an
 * analytics type and event id, and a UTC timestamp string set when the object is created. Every
 * value, price included, is kept as a string, so callers must format numbers before setting them.
 * Gson serializes only the @Expose fields when configured to honor that annotation.
 */
package com.alvavex.svenbenny.mibkit.db.tables;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

@Entity(tableName = "issue_events")
public class IssueEvents implements Serializable  {

    @Expose
    @ColumnInfo(name = "currency")
    private String currency;

    @Expose
    @ColumnInfo(name = "product_id")
    private String product_id;

    /**
     * Kept as text, so no numeric check or rounding happens here; whatever string the caller sets
     * is stored and serialized unchanged.
     */
    @Expose
    @ColumnInfo(name = "price")
    private String price;

    @Expose
    @ColumnInfo(name = "analytics_event_id")
    private String analytics_event_id;

    public int getID() {
        return ID;
    }

    @PrimaryKey(autoGenerate = true)
    private int ID;

    /**
     * Column name here is "occured_at"; the default comes from nowDateTime at construction, and
     * setOccured_at overwrites it.
     */
    @Expose
    @ColumnInfo(name = "occured_at")
    private String occured_at = nowDateTime();

    @Expose
    @ColumnInfo(name = "analytics_type")
    private String analytics_type;

    /**
     * Uses the default locale for day and month names, so the text differs by device language; HH
     * gives 24-hour time.
     */
    private String nowDateTime() {
        String pattern = "EEE, d MMM yyyy HH:mm:ss z Z";
        DateFormat df = new SimpleDateFormat(pattern);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }


    public String getAnalytics_event_id() {
        return analytics_event_id;
    }

    public String getAnalytics_type() {
        return analytics_type;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOccured_at() {
        return occured_at;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setAnalytics_event_id(String analytics_event_id) {
        this.analytics_event_id = analytics_event_id;
    }

    public void setAnalytics_type(String analytics_type) {
        this.analytics_type = analytics_type;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setOccured_at(String occured_at) {
        this.occured_at = occured_at;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }
}
