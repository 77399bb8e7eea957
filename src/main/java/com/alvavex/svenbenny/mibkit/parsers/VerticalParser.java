/*
 * Parses a vertical's property list in two passes. As a SAX handler it first rebuilds the plist as
 * plain Java values: HashMap for dict, ArrayList for array, String for key, string, integer and
 * real, and Boolean for true and false. readVertical then walks that tree into the Vertical model
 * through readBlock and readItem. Numbers stay strings until the helpers at the end convert them,
 * scaled ones through getScaledIntegerFromString and the static scale factor that parse sets
 * first. readBlock and readItem call each other for slide shows, and each popup found on the way
 * is registered in the Vertical's click reference map.
 */
package com.alvavex.svenbenny.mibkit.parsers;

import android.graphics.Color;
import android.net.Uri;

import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.AdBlock;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;
import com.alvavex.svenbenny.mibkit.model.ImageSequenceBlock;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.PanoramaBlock;
import com.alvavex.svenbenny.mibkit.model.PdfBlock;
import com.alvavex.svenbenny.mibkit.model.PopupInfo;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.model.Tower;
import com.alvavex.svenbenny.mibkit.model.Vertical;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a vertical's property list, verticals/&lt;link&gt;/vertical.plist (see "The issue format"
 * in the README), into a Vertical. Sizes and positions are multiplied by the scale factor of the
 * last parse; file names are taken relative to the vertical's folder.
 */
public class VerticalParser extends DefaultHandler {

    /**
     * Resolved against the folder passed to parse, e.g. parse("/d/verticals/cover", 2f) reads
     * /d/verticals/cover/vertical.plist.
     */
    public static final String PLIST = "vertical.plist";

    /**
     * Static, so it is shared by every parse and by outside callers of getScaledIntegerFromString;
     * it is 1.0 until the first parse sets it.
     */
    private static float sScaleFactor = 1.0f;

    /**
     * Holds the containers still open and, between a key and its value, the key string itself; a
     * dict directly under a key on the stack is the one that key belongs to.
     */
    private final Deque<Object> mStack = new ArrayDeque<>();
    /**
     * Character data of the current element; characters may arrive in several chunks, so it is
     * appended to and reset at each start tag.
     */
    private final StringBuilder mText = new StringBuilder();
    /**
     * The outermost dict or array, set when it closes with nothing left on the stack.
     */
    private Object mRoot;

    public static Vertical parse(String verticalPath, float scaleFactor) throws SAXException {
        // Set before parsing because readVertical, which runs after the SAX pass, scales through
        // this field.
        sScaleFactor = scaleFactor;
        VerticalParser handler = new VerticalParser();
        try {
            // The handler is a fresh instance per call, so the stack and text start empty; a
            // missing or unreadable file raises IOException here.
            SAXParserFactory.newInstance().newSAXParser().parse(new File(verticalPath, PLIST), handler);
        } catch (ParserConfigurationException | IOException e) {
            // Configuration and I/O errors are wrapped so callers handle SAXException alone, the
            // "Unknown plist element" one from endElement included.
            throw new SAXException(e);
        }
        // The root must be a dict; a plist with no values leaves mRoot null, and the first lookup
        // in readVertical then throws NullPointerException.
        return readVertical(asDict(handler.mRoot), verticalPath);
    }

    /**
     * Rounds half up after scaling, e.g. "12.4" with scale 2 gives 24.8 and so 25; text that is
     * not a number throws NumberFormatException.
     */
    public static int getScaledIntegerFromString(String value) {
        return Math.round(Float.parseFloat(value) * sScaleFactor);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Clears leftovers such as whitespace between tags, so a value element holds only its own
        // text; an empty <string/> yields "".
        mText.setLength(0);
        // Containers are pushed on their start tag so the values inside find them as parent; any
        // other start tag only resets the text.
        if (qName.equals("dict")) {
            mStack.push(new HashMap<String, Object>());
        } else if (qName.equals("array")) {
            mStack.push(new ArrayList<Object>());
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        mText.append(ch, start, length);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        Object value;
        switch (qName) {
            case "key":
                // A key is pushed rather than stored, so the value that follows finds it on top of
                // the stack and pops it.
                mStack.push(mText.toString());
                return;
            case "dict":
            case "array":
                // The closing container is on top, since everything inside it has already been
                // attached.
                value = mStack.pop();
                break;
            case "string":
            case "integer":
            case "real":
                // Integer and real stay text; the readers below parse them field by field.
                value = mText.toString();
                break;
            case "true":
                value = Boolean.TRUE;
                break;
            case "false":
                value = Boolean.FALSE;
                break;
            // The plist wrapper adds nothing; its content is already the root.
            case "plist":
                return;
            default:
                // Any other element, such as date or data, stops the whole parse.
                throw new SAXException("Unknown plist element " + qName);
        }
        Object parent = mStack.peek();
        // An empty stack means the closed value is the root.
        if (parent == null) {
            mRoot = value;
        } else if (parent instanceof String) {
            // Popping the key uncovers the dict beneath it; a repeated key overwrites the earlier
            // value.
            String key = (String) mStack.pop();
            ((Map<String, Object>) mStack.peek()).put(key, value);
        } else {
            ((List<Object>) parent).add(value);
        }
    }

    private static Vertical readVertical(Map<String, Object> dict, String folder) {
        Vertical vertical = new Vertical();
        vertical.mVerticalId = (String) dict.get("id");
        vertical.mDualLayout = bool(dict, "dual-layout");
        // Without a "tower" key mActiveTower is left as Vertical sets it; the same goes for "deck"
        // below.
        if (dict.containsKey("tower")) {
            Tower tower = new Tower();
            for (Object block : asList(dict.get("tower"))) {
                tower.mBlockList.add(readBlock(asDict(block), folder, vertical));
            }
            vertical.mActiveTower = tower;
        }
        if (dict.containsKey("deck")) {
            Vertical.Deck deck = new Vertical.Deck();
            for (Object item : asList(dict.get("deck"))) {
                Map<String, Object> slideDict = asDict(item);
                Slide slide = new Slide();
                slide.mId = (String) slideDict.get("id");
                // Slide height is scaled like block sizes; a missing height reads as 0.
                slide.mHeight = scaled(slideDict, "height");
                slide.mBackgroundColor = color(slideDict, "background-color");
                // Each slide dict needs a "blocks" array: asList of a missing value is null, and
                // the loop then throws NullPointerException.
                for (Object block : asList(slideDict.get("blocks"))) {
                    slide.mBlockList.add(readBlock(asDict(block), folder, vertical));
                }
                deck.mSlideList.add(slide);
            }
            vertical.mActiveDeck = deck;
        }
        return vertical;
    }

    private static Block readBlock(Map<String, Object> dict, String folder, Vertical vertical) {
        Block block = new Block();
        block.mId = (String) dict.get("id");
        // Every size, margin and offset below goes through scaled, so a missing key reads as 0
        // rather than failing.
        block.mWidth = scaled(dict, "width");
        block.mHeight = scaled(dict, "height");
        block.mMarginLeft = scaled(dict, "margin-left");
        block.mMarginTop = scaled(dict, "margin-top");
        block.mMarginRight = scaled(dict, "margin-right");
        block.mMarginBottom = scaled(dict, "margin-bottom");
        // Pinning values are plain integers and are not scaled.
        block.mPinning = integer(dict, "pinning");
        block.mVerticalPinning = integer(dict, "vertical-pinning");
        block.mPanningBlock = bool(dict, "panning");
        if (dict.containsKey("max-zoom")) {
            // max-zoom is a ratio, so it is parsed without scaling and, when missing, the Block
            // keeps its own default.
            block.mMaxZoom = Float.parseFloat((String) dict.get("max-zoom"));
        }
        block.mContentWidth = scaled(dict, "content-width");
        block.mContentHeight = scaled(dict, "content-height");
        block.mInitialX = scaled(dict, "initial-x");
        block.mInitialY = scaled(dict, "initial-y");
        block.mInitialWidth = scaled(dict, "initial-width");
        block.mInitialHeight = scaled(dict, "initial-height");
        block.mBackgroundColor = color(dict, "background-color");
        block.mSlideShowOffsetX = scaled(dict, "slideshow-offset-x");
        block.mSlideShowOffsetY = scaled(dict, "slideshow-offset-y");
        if (dict.containsKey("popup")) {
            Map<String, Object> popup = asDict(dict.get("popup"));
            PopupInfo info = new PopupInfo();
            if (popup.containsKey("type")) {
                // valueOf needs the exact enum constant name, case included, and throws
                // IllegalArgumentException otherwise; a missing type or transition keeps the
                // PopupInfo default.
                info.mPopupType = PopupInfo.PopupType.valueOf((String) popup.get("type"));
            }
            if (popup.containsKey("transition")) {
                info.mPopupTransitionType = PopupInfo.PopupTransitionType.valueOf((String) popup.get("transition"));
            }
            // The popup keeps the vertical's folder, the same one file names are resolved against.
            info.mPath = folder;
            info.mCentered = bool(popup, "centered");
            info.mCloseBoxEnabled = bool(popup, "closebox");
            info.mInitiallyVisible = bool(popup, "initially-visible");
            info.mRadioGroup = (String) popup.get("radio-group");
            block.mPopupId = (String) popup.get("id");
            block.mPopupInfo = info;
            // Keyed by popup id; a second block with the same popup id replaces the first, and a
            // popup without an id is stored under null.
            vertical.mClickReferenceHashMap.put(block.mPopupId, block);
        }
        if (dict.containsKey("items")) {
            for (Object value : asList(dict.get("items"))) {
                AbstractBlockItem item = readItem(asDict(value), folder, vertical);
                // readItem returns null for types it does not know, and those are dropped here.
                if (item != null) {
                    block.mBlockItemList.add(item);
                }
            }
        }
        return block;
    }

    private static AbstractBlockItem readItem(Map<String, Object> dict, String folder, Vertical vertical) {
        String type = (String) dict.get("type");
        AbstractBlockItem item;
        // A dict without "type" makes this string switch throw NullPointerException, so every item
        // needs one.
        switch (type) {
            case "image":
                item = new ImageBlock();
                break;
            case "html":
                item = new HtmlBlock();
                break;
            case "panorama":
                item = new PanoramaBlock();
                break;
            case "pdf": {
                PdfBlock pdf = new PdfBlock();
                // The page number is taken as written, unscaled; missing is 0.
                pdf.mPageNumber = integer(dict, "page");
                item = pdf;
                break;
            }
            case "media": {
                MediaBlock media = new MediaBlock();
                media.mId = (String) dict.get("id");
                media.mMediaType = integer(dict, "media-type");
                media.mAutoStart = integer(dict, "auto-start");
                media.mWidth = scaled(dict, "width");
                media.mHeight = scaled(dict, "height");
                media.mHideMediaAtEnd = bool(dict, "hide-at-end");
                media.mRepeatMediaAtEnd = bool(dict, "repeat-at-end");
                media.mRestartOnToggle = bool(dict, "restart-on-toggle");
                media.mAddToPlayList = bool(dict, "add-to-playlist");
                item = media;
                break;
            }
            case "clickable-area": {
                ClickableAreaBlock area = new ClickableAreaBlock();
                area.mId = (String) dict.get("id");
                // The area's rectangle is scaled like the block and is relative to the block's own
                // place.
                area.mX = scaled(dict, "x");
                area.mY = scaled(dict, "y");
                area.mWidth = scaled(dict, "width");
                area.mHeight = scaled(dict, "height");
                if (dict.containsKey("trigger")) {
                    area.mTrigger = ClickableAreaBlock.ClickableAreaTrigger.valueOf((String) dict.get("trigger"));
                }
                area.mLink = (String) dict.get("link");
                item = area;
                break;
            }
            case "slideshow": {
                SlideShowBlock slideShow = new SlideShowBlock();
                slideShow.mAutoPlay = bool(dict, "autoplay");
                for (Object block : asList(dict.get("blocks"))) {
                    // Slide show pages are whole blocks, so their items and popups are read, and
                    // registered, the same way as top-level ones.
                    slideShow.mBlocks.add(readBlock(asDict(block), folder, vertical));
                }
                item = slideShow;
                break;
            }
            case "image-sequence": {
                ImageSequenceBlock sequence = new ImageSequenceBlock();
                for (Object frame : asList(dict.get("frames"))) {
                    sequence.mFrames.add(getUri(folder, (String) frame).toString());
                }
                sequence.mFramesPerSecond = integer(dict, "fps");
                sequence.mAutoplay = bool(dict, "autoplay");
                sequence.mAutoplayDelay = integer(dict, "autoplay-delay");
                sequence.mLoopEnabled = bool(dict, "loop");
                sequence.mLoopCount = integer(dict, "loop-count");
                sequence.mSwipeEnabled = bool(dict, "swipe");
                sequence.mTapEnabled = bool(dict, "tap");
                sequence.mStopAutoPlayAtEnds = bool(dict, "stop-autoplay-at-ends");
                sequence.mStopSwipeAtEnds = bool(dict, "stop-swipe-at-ends");
                item = sequence;
                break;
            }
            case "ad": {
                AdBlock ad = new AdBlock();
                ad.setType((String) dict.get("ad-type"));
                ad.setAdKey((String) dict.get("ad-key"));
                ad.setParameters((String) dict.get("parameters"));
                item = ad;
                break;
            }
            default:
                // items of another type are left out
                return null;
        }
        // Applies to every known type; an item without src keeps whatever URI its class starts
        // with.
        if (dict.containsKey("src")) {
            item.setUri(getUri(folder, (String) dict.get("src")));
        }
        return item;
    }

    /**
     * A src with a scheme (https://…) is taken as it is, any other is a file of the folder.
     */
    static Uri getUri(String folder, String src) {
        // Only "://" counts as a scheme, so "mailto:a" or "file:/x" are taken as file names inside
        // the folder.
        if (src.contains("://")) {
            return Uri.parse(src);
        }
        return Uri.fromFile(new File(folder, src));
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asDict(Object value) {
        // The cast checks only for Map, so a plist value of another type throws ClassCastException
        // here; null passes through.
        return (Map<String, Object>) value;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object value) {
        return (List<Object>) value;
    }

    private static int scaled(Map<String, Object> dict, String key) {
        // A present key must hold a plist integer or real; a missing one gives 0.
        return dict.containsKey(key) ? getScaledIntegerFromString((String) dict.get(key)) : 0;
    }

    private static int integer(Map<String, Object> dict, String key) {
        // Integer.parseInt rejects "3.0", so these keys must be plist integers, not reals.
        return dict.containsKey(key) ? Integer.parseInt((String) dict.get(key)) : 0;
    }

    private static boolean bool(Map<String, Object> dict, String key) {
        // Only a plist true counts; a missing key, false or a string "true" all give false.
        return Boolean.TRUE.equals(dict.get(key));
    }

    private static int color(Map<String, Object> dict, String key) {
        // Color.parseColor takes "#RRGGBB", "#AARRGGBB" and a few color names and throws
        // IllegalArgumentException on anything else; a missing key gives Color.TRANSPARENT, whose
        // alpha is 0.
        return dict.containsKey(key) ? Color.parseColor((String) dict.get(key)) : Color.TRANSPARENT;
    }
}
