package com.alvavex.semblekit.utils;

import android.graphics.Color;

/**
 * Colours of page.json, written "rgba(r, g, b, a)": red, green and blue from 0 to 255, alpha
 * from 0 to 1.
 */
public class SembleColor {

    /**
     * "rgba(255, 0, 0, 0.5)" gives 0x80FF0000; a missing colour (null) is transparent.
     */
    public static int rgba(String color) {
        if (color == null) {
            return Color.TRANSPARENT;
        }

        // The text between the first '(' and the last ')' is split on commas; fewer than four
        // parts throws.
        String[] parts = color.substring(color.indexOf('(') + 1, color.lastIndexOf(')')).split(",");
        int red = Integer.parseInt(parts[0].trim());
        int green = Integer.parseInt(parts[1].trim());
        int blue = Integer.parseInt(parts[2].trim());
        float alpha = Float.parseFloat(parts[3].trim());

        // An alpha of 0.5 gives 127.5, which rounds to 128 (0x80); red, green and blue go in
        // unchanged.
        return Color.argb(Math.round(alpha * 255), red, green, blue);
    }
}
