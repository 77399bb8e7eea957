/*
 * Checks that SembleColor.rgba turns a CSS-style rgba string into a packed Android color, and that
 * null input gives transparent.
 */
package com.alvavex.semblekit.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SembleColorTest {

    @Test
    public void readsRedGreenBlueAndAnAlphaFromZeroToOne() {
        // An alpha of 0.5 is half of 255, which is 127.5, and the expected color takes it as 128.
        assertEquals(Color.argb(128, 255, 99, 0), SembleColor.rgba("rgba(255, 99, 0, 0.5)"));
        assertEquals(Color.TRANSPARENT, SembleColor.rgba(null));
    }
}
