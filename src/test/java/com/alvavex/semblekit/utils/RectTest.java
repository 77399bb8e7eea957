/*
 * Checks Rect's parsing of an origin-and-size string into edges, and its scaling by page width.
 */
package com.alvavex.semblekit.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RectTest {

    @Test
    public void readsOriginAndSizeAsEdgesAndScalesThemByThePageWidth() {
        Rect rect = new Rect("{{0.05, 0.55}, {0.9, 0.12}}");
        assertEquals(0.05f, rect.left, 1e-6);
        assertEquals(0.55f, rect.top, 1e-6);
        assertEquals(0.95f, rect.right, 1e-6);
        assertEquals(0.67f, rect.bottom, 1e-6);

        // At width 400, left 0.05 gives 20, top 0.55 gives 220, width 0.9 gives 360 and height
        // 0.12 gives 48.
        Rect frame = rect.designedFrame(400);
        assertEquals(20, frame.left, 1e-3);
        assertEquals(220, frame.top, 1e-3);
        assertEquals(360, frame.getWidth(), 1e-3);
        assertEquals(48, frame.getHeight(), 1e-3);
    }
}
