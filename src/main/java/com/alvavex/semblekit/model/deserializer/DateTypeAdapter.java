/*
 * Converts Date values to and from JSON strings using one fixed pattern with a numeric zone
 * offset. Input that cannot be parsed becomes the epoch instead of failing the read.
 */
package com.alvavex.semblekit.model.deserializer;

import android.util.Log;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTypeAdapter extends TypeAdapter<Date> {
    private static final String TAG = DateTypeAdapter.class.getSimpleName();

    private SimpleDateFormat mDateFormat;

    public DateTypeAdapter() {
        // Z expects an offset written like +0200 or -0500, and Locale.US keeps parsing independent
        // of the device's default locale.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
    }

    @Override
    public Date read(JsonReader reader) throws IOException {
        try {
            return mDateFormat.parse(reader.nextString());
        } catch (ParseException e) {
            Log.e(TAG, "Unable to parse date", e);
            // A bad string is logged and becomes time 0, so callers get a valid Date instead of an
            // exception.
            return new Date(0);
        }
    }

    @Override
    public void write(JsonWriter writer, Date date) throws IOException {
        writer.value(mDateFormat.format(date));
    }
}
