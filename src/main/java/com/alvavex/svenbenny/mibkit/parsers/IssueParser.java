/*
 * Parses issue.xml in a single SAX pass and writes straight into the MIBIssue the handler was
 * built around. The issue element's attributes set the scalar settings. The container elements
 * verticals, toc, overlay and playlist set mSection, which decides what a nested vertical or media
 * element adds, and endElement clears it when that same container closes. Each parse call makes
 * its own parser and handler. A missing numeric attribute reads as 0 and a missing boolean one as
 * false.
 */
package com.alvavex.svenbenny.mibkit.parsers;

import android.content.res.Resources;

import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.VerticalListElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads the issue.xml of an unzipped issue folder (see "The issue format" in the README) into a
 * MIBIssue. Only the vertical elements of verticals make the vertical list; those of toc are not
 * kept, and those of overlay make the overlays.
 */
public class IssueParser extends DefaultHandler {

    private static final String ISSUE_XML = "issue.xml";

    private final MIBIssue mIssue;
    /**
     * Name of the open container, or null outside one. Only one is tracked, so opening another
     * container replaces it.
     */
    private String mSection;

    private IssueParser(MIBIssue issue) {
        mIssue = issue;
    }

    /**
     * A missing or unreadable file is reported as a SAXException too.
     */
    public static MIBIssue parse(String mibPath, Resources resources) throws SAXException {
        MIBIssue issue = new MIBIssue(mibPath);
        try {
            // The file is resolved inside the issue folder, for example /data/x/issue1 gives
            // /data/x/issue1/issue.xml.
            SAXParserFactory.newInstance().newSAXParser().parse(new File(mibPath, ISSUE_XML), new IssueParser(issue));
        } catch (ParserConfigurationException | IOException e) {
            // Keeps the original exception as the cause, so callers handle a single checked type.
            throw new SAXException(e);
        }
        return issue;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Switches on qName because a SAXParserFactory is not namespace-aware by default, and then
        // localName may be empty.
        switch (qName) {
            case "issue":
                mIssue.mIssueGUID = attributes.getValue("guid");
                mIssue.mIssueWidth = integer(attributes, "width");
                mIssue.mIssueHeight = integer(attributes, "height");
                if (attributes.getValue("navigation") != null) {
                    // valueOf is exact and case-sensitive: "LinksScrubber" matches, while
                    // "linksscrubber" throws IllegalArgumentException.
                    mIssue.mNavigationType = MIBIssue.NavigationType.valueOf(attributes.getValue("navigation"));
                }
                mIssue.mVerticalsCompact = bool(attributes, "compact");
                mIssue.mOrientation = attributes.getValue("orientation");
                mIssue.mVersion = integer(attributes, "version");
                mIssue.mDevice = attributes.getValue("device");
                mIssue.mHotZoneMargin = integer(attributes, "hotzone-margin");
                mIssue.mBookmarksEnabled = bool(attributes, "bookmarks");
                mIssue.mDeckViewSlideIndicatorsDisabled = bool(attributes, "deck-indicators-disabled");
                mIssue.mIssueNavigationIndicatorsDisabled = bool(attributes, "navigation-indicators-disabled");
                break;
            case "verticals":
            case "toc":
            case "overlay":
            case "playlist":
                mSection = qName;
                break;
            case "vertical":
                // A vertical under toc, or outside any container, adds nothing.
                if ("verticals".equals(mSection)) {
                    mIssue.mVerticalList.add(new VerticalListElement(attributes.getValue("link"),
                            attributes.getValue("name"), attributes.getValue("overlay")));
                    // Added together with the list entry to keep both lists aligned by index; a
                    // missing height becomes 0.
                    mIssue.mVerticalHeightList.add(integer(attributes, "height"));
                } else if ("overlay".equals(mSection)) {
                    mIssue.mOverlay.add(new MIBIssue.Overlay(attributes.getValue("id"), attributes.getValue("link")));
                }
                break;
            case "media":
                if ("playlist".equals(mSection)) {
                    // src is resolved against the issue folder before being stored.
                    mIssue.mPlaylistMedia.add(VerticalParser.getUri(mIssue.mMIBPath, attributes.getValue("src")));
                }
                break;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Clears the section only when its own container closes; closing a vertical inside
        // verticals leaves it set. When mSection is null, equals returns false.
        if (qName.equals(mSection)) {
            mSection = null;
        }
    }

    private static int integer(Attributes attributes, String name) {
        String value = attributes.getValue(name);
        // Text that is not a number, such as "12px", throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value);
    }

    private static boolean bool(Attributes attributes, String name) {
        // True only for "true" in any case; null, "1" and "yes" all give false.
        return Boolean.parseBoolean(attributes.getValue(name));
    }
}
