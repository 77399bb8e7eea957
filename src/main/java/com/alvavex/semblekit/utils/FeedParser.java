package com.alvavex.semblekit.utils;

import com.pkmmte.pkrss.Article;
import com.pkmmte.pkrss.Parser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an RSS ({@code <item>}) or Atom ({@code <entry>}) feed. Each child element of an item
 * becomes an extra of its article under the element's name as written ("title", "link",
 * "media:content"): its text, or when it has none its "url" or "href" attribute. Of elements
 * named alike the first counts.
 */
public class FeedParser extends Parser {

    @Override
    public List<Article> parse(String feed) {
        List<Article> articles = new ArrayList<>();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(feed));

            Article article = null;
            int itemDepth = 0;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (article == null && (name.equals("item") || name.equals("entry"))) {
                        article = new Article();
                        itemDepth = parser.getDepth();
                    } else if (article != null && parser.getDepth() == itemDepth + 1) {
                        // The attributes must be read before readText moves the parser past the
                        // start tag.
                        String link = parser.getAttributeValue(null, "url");
                        if (link == null) {
                            link = parser.getAttributeValue(null, "href");
                        }
                        String text = readText(parser).trim();
                        // The first one wins: a second <link> in the same item is still read, but
                        // it is not stored.
                        if (article.getExtraString(name) == null) {
                            // Text takes precedence over the attribute: <enclosure url="u"/>
                            // stores u, and <link>v</link> stores v.
                            article.putExtra(name, text.isEmpty() ? link : text);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && article != null && parser.getDepth() == itemDepth) {
                    articles.add(article);
                    article = null;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }
        return articles;
    }

    /**
     * The text of the element the parser stands on, its children's included; leaves the parser on
     * the element's end tag.
     */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        int event;
        // An END_TAG reports its element's depth, so the end tags of nested elements are deeper
        // and the loop goes on past them.
        while ((event = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (event == XmlPullParser.TEXT || event == XmlPullParser.CDSECT) {
                text.append(parser.getText());
            }
        }
        return text.toString();
    }
}
