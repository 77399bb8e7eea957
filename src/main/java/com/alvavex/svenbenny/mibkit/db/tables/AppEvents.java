/*
 * Room entity for the app_events table: each row holds an analytics event id, a URL and a UTC
 * timestamp string. The class is Serializable so an instance can be passed whole, and Gson output
 * keeps only the @Expose fields when Gson honors that annotation.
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

@Entity(tableName = "app_events")
public class AppEvents implements Serializable {


    public String getAnalytics_event_id() {
        return analytics_event_id;
    }

    @Expose
    @ColumnInfo(name = "analytics_event_id")
    private String analytics_event_id;

    public int getID() {
        return ID;
    }

    @PrimaryKey(autoGenerate = true)
    private int ID;

    public String getOccured_at() {
        return occured_at;
    }

    /**
     * Column is spelled "occurred_at", unlike the field; the value is stamped at construction and
     * any setOccured_at call replaces it.
     */
    @Expose
    @ColumnInfo(name = "occurred_at")
    private String occured_at = nowDateTime();

    public String getUrl() {
        return url;
    }

    @Expose
    @ColumnInfo(name = "url")
    private String url;

    /**
     * Formats the current instant in UTC, e.g. "Tue, 3 Mar 2020 02:15:07 UTC +0000"; HH is a
     * 24-hour clock.
     */
    private String nowDateTime() {
        String pattern = "EEE, d MMM yyyy HH:mm:ss z Z";
        DateFormat df = new SimpleDateFormat(pattern);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }

    public void setAnalytics_event_id(String analytics_event_id) {
        this.analytics_event_id = analytics_event_id;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setOccured_at(String occured_at) {
        this.occured_at = occured_at;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
