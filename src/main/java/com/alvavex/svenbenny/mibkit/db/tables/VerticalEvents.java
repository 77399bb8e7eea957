/*
 * Room entity for the vertical_events table: each row is an event tied to a vertical_id and an
 * issue_id, with a URL, read percentage, duration, analytics event id and a UTC timestamp string.
 * Every value is a string, so percentage and duration carry whatever format the caller chose. The
 * timestamp defaults to construction time through nowDateTime. Only @Expose fields reach Gson
 * output when Gson honors that annotation, which leaves ID out.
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

@Entity(tableName = "vertical_events")
public class VerticalEvents implements Serializable {

    @Expose
    @ColumnInfo(name = "vertical_id")
    private String vertical_id;

    public int getID() {
        return ID;
    }

    /**
     * Room assigns this on insert when it is left at 0.
     */
    @PrimaryKey(autoGenerate = true)
    private int ID;

    /**
     * Stored as text rather than a number: no range such as 0 to 100 is enforced here, so any
     * string that is set is stored.
     */
    @Expose
    @ColumnInfo(name = "percentage_read")
    private String percentage_read;

    @Expose
    @ColumnInfo(name = "issue_id")
    private String issue_id;

    public String getAnalytics_event_id() {
        return analytics_event_id;
    }

    @Expose
    @ColumnInfo(name = "analytics_event_id")
    private String analytics_event_id;

    @Expose
    @ColumnInfo(name = "url")
    private String url;

    public String getOccured_at() {
        return occured_at;
    }

    /**
     * Set once per instance when it is constructed; setOccured_at replaces it, which is also how
     * Room fills it when reading a stored row. The column name is "occured_at".
     */
    @Expose
    @ColumnInfo(name = "occured_at")
    private String occured_at = nowDateTime();

    /**
     * Event timestamp in UTC; HH is the 24-hour clock, so morning and evening times stay distinct.
     */
    private String nowDateTime() {
        String pattern = "EEE, d MMM yyyy HH:mm:ss z Z";
        DateFormat df = new SimpleDateFormat(pattern);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        return df.format(new Date());
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Stored as a string; the unit is whatever the caller writes, since nothing here converts it.
     */
    @Expose
    @ColumnInfo(name = "duration")
    private String duration;

    public String getVertical_id() {
        return vertical_id;
    }

    public String getPercentage_read() {
        return percentage_read;
    }

    public String getIssue_id() {
        return issue_id;
    }

    public String getUrl() {
        return url;
    }

    public void setAnalytics_event_id(String analytics_event_id) {
        this.analytics_event_id = analytics_event_id;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public void setIssue_id(String issue_id) {
        this.issue_id = issue_id;
    }

    public void setOccured_at(String occured_at) {
        this.occured_at = occured_at;
    }

    public void setPercentage_read(String percentage_read) {
        this.percentage_read = percentage_read;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVertical_id(String vertical_id) {
        this.vertical_id = vertical_id;
    }
}
