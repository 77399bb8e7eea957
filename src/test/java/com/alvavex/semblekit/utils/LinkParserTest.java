/*
 * Checks how LinkParser sorts links. An href with the semble scheme is internal and gives an
 * InternalLinkEvent but no Intent, while a web link gives a view Intent but no event.
 */
package com.alvavex.semblekit.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import com.alvavex.semblekit.InternalLinkEvent;
import com.alvavex.semblekit.activities.PageTransition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkParserTest {

    @Test
    public void aSembleLinkOpensAnotherPageOfTheGrid() {
        String href = "semble://contents?transition=TransitionPushLeft";
        assertTrue(LinkParser.isInternal(href));
        assertNull(LinkParser.createIntent(href));

        // The host becomes the target page, and the transition query value maps to the
        // PageTransition named without its Transition prefix. The second argument is kept as the
        // source page.
        InternalLinkEvent event = LinkParser.getInternalLinkEvent(href, "welcome", null);
        assertEquals("contents", event.targetId);
        assertEquals(PageTransition.PushLeft, event.transition);
        assertEquals("welcome", event.sourcePageId);
    }

    @Test
    public void aWebLinkOpensInAnotherApp() {
        String href = "https://example.com/contents?page=2";
        assertFalse(LinkParser.isInternal(href));
        assertNull(LinkParser.getInternalLinkEvent(href, "welcome", null));

        Intent intent = LinkParser.createIntent(href);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(href), intent.getData());
    }
}
