/*
 * Checks the feed parsers on literal inputs. FeedParser reads RSS items and Atom entries into
 * articles whose extras are keyed by element name. CSVFeedParser turns each row after the header
 * into an article keyed by the header's column names.
 */
package com.alvavex.semblekit.utils;

import static org.junit.Assert.assertEquals;

import com.pkmmte.pkrss.Article;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {

    @Test
    public void readsTheItemsOfRssAndTheEntriesOfAtom() {
        // The second item has only a CDATA title yet still counts as an article, and its CDATA
        // text comes out with the ampersand kept as is.
        List<Article> rss = new FeedParser().parse(
                "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>News</title>"
                + "<item><title>First</title><link>https://example.com/1</link>"
                + "<media:content url=\"https://example.com/1.jpg\" medium=\"image\"/></item>"
                + "<item><title><![CDATA[Second & more]]></title></item></channel></rss>");
        assertEquals(2, rss.size());
        assertEquals("First", rss.get(0).getExtraString("title"));
        assertEquals("https://example.com/1", rss.get(0).getExtraString("link"));
        assertEquals("https://example.com/1.jpg", rss.get(0).getExtraString("media:content"));
        assertEquals("Second & more", rss.get(1).getExtraString("title"));

        List<Article> atom = new FeedParser().parse(
                "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>News</title>"
                + "<entry><title>Third</title><link href=\"https://example.com/3\"/></entry></feed>");
        assertEquals(1, atom.size());
        // For Atom, the link extra comes from the href attribute of the link element.
        assertEquals("https://example.com/3", atom.get(0).getExtraString("link"));
    }

    @Test
    public void readsCsvRowsUnderTheHeadersNames() {
        // The quoted field holds the separator and doubled quotes, so a semicolon inside quotes
        // must not split the field and two quotes must become one.
        List<Article> csv = new CSVFeedParser(';').parse(
                "title;link\r\n\"Fourth; \"\"quoted\"\"\";https://example.com/4\r\nFifth;https://example.com/5\r\n");
        assertEquals(2, csv.size());
        assertEquals("Fourth; \"quoted\"", csv.get(0).getExtraString("title"));
        assertEquals("https://example.com/5", csv.get(1).getExtraString("link"));
    }
}
