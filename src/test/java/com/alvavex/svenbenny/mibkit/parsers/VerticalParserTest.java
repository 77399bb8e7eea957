/*
 * Checks that VerticalParser.parse turns a vertical's folder into a Vertical model, either a tower
 * of stacked blocks or a deck of slides. The tests check that pinning, margins, item types, popup
 * settings and click references are read out, and that the scale argument multiplies pixel values.
 * Each test parses a folder under the sample issue's verticals directory and then walks the
 * returned model through its getters.
 */
package com.alvavex.svenbenny.mibkit.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.PopupInfo;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.Vertical;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerticalParserTest {
    /**
     * Built from IssueParserTest.SAMPLE, so both test classes read the same folders on disk; the
     * trailing slash lets a vertical id be appended directly.
     */
    private static final String VERTICALS = IssueParserTest.SAMPLE + "/verticals/";

    @Test
    public void readsATowerWithItsPinningAndFiles() throws Exception {
        // Scale 1.0 leaves every pixel value as written, so the 1024 top margin checked below is
        // the raw value from the file.
        Vertical cover = VerticalParser.parse(VERTICALS + "cover", 1.0f);

        assertEquals("cover", cover.getVerticalId());
        // A vertical holds either a tower or a deck, and the cover is a tower, so it has no active
        // deck.
        assertNull(cover.getActiveDeck());
        List<Block> blocks = cover.getActiveTower().getBlockList();
        assertEquals(3, blocks.size());
        // Row i holds the expected horizontal and vertical pinning codes of block i, in file
        // order.
        int[][] pinning = {{0, 0}, {1, 5}, {2, 6}};
        for (int i = 0; i < 3; i++) {
            assertEquals(pinning[i][0], blocks.get(i).getPinning());
            assertEquals(pinning[i][1], blocks.get(i).getVerticalPinning());
            ImageBlock image = (ImageBlock) blocks.get(i).getBlockItemList().get(0);
            // The test expects the image uri to point at an existing file, so a relative image
            // path must be resolved against the vertical's folder.
            assertTrue(new File(image.getUri().getPath()).isFile());
        }
        assertEquals(1024, blocks.get(2).getMarginTop());

        Vertical extras = VerticalParser.parse(VERTICALS + "extras", 1.0f);
        List<String> kinds = new ArrayList<>();
        // visitBlocks hands each block item to the lambda in order, so the list records the item
        // class names across all blocks in document order.
        extras.visitBlocks(item -> kinds.add(item.getClass().getSimpleName()));
        assertEquals(List.of("ImageBlock", "MediaBlock", "ClickableAreaBlock", "HtmlBlock", "AdBlock"), kinds);
        // The video is the second item of the first block; its https scheme shows that a remote
        // address is kept as a remote uri rather than turned into a file path.
        MediaBlock video = (MediaBlock) extras.getActiveTower().getBlockList().get(0).getBlockItemList().get(1);
        assertEquals("spring-video", video.getId());
        assertEquals(1, video.getMediaType());
        assertEquals("https", video.getUri().getScheme());
        HtmlBlock html = (HtmlBlock) extras.getActiveTower().getBlockList().get(1).getBlockItemList().get(0);
        assertTrue(new File(html.getUri().getPath()).isFile());
    }

    @Test
    public void readsADeckWithAPopupAndAClickableAreaScaled() throws Exception {
        // Scale 2.0 doubles sizes and positions. For example, an area x of 568 in the file becomes
        // 1136, and a 1024 slide height becomes 2048.
        Vertical gallery = VerticalParser.parse(VERTICALS + "gallery", 2.0f);

        // The gallery is a deck, so the tower side is null.
        assertNull(gallery.getActiveTower());
        List<Slide> slides = gallery.getActiveDeck().getSlideList();
        assertEquals(3, slides.size());
        assertEquals("gallery-2", slides.get(1).getId());
        assertEquals(2048, slides.get(1).getHeight());
        assertEquals(Color.BLACK, slides.get(1).getBackgroundColor());

        Block credits = slides.get(1).getBlockList().get(1);
        // The click reference map is keyed by the block's id and must hold this very Block
        // instance; a size of 1 means exactly one entry was registered.
        assertSame(credits, gallery.getClickReferenceHashMap().get("gallery-credits"));
        assertEquals(1, gallery.getClickReferenceHashMap().size());
        PopupInfo popup = credits.getPopupInfo();
        assertEquals(PopupInfo.PopupType.MODAL, popup.getPopupType());
        assertEquals(PopupInfo.PopupTransitionType.FLIP, popup.getPopupTransitionType());
        assertTrue(popup.isCloseBoxEnabled());
        assertEquals(3, credits.getPinning());
        assertEquals(7, credits.getVerticalPinning());
        assertEquals(960, credits.getWidth());

        ClickableAreaBlock area = (ClickableAreaBlock) slides.get(1).getBlockList().get(0).getBlockItemList().get(1);
        assertEquals("show-credits", area.getId());
        assertEquals(1136, area.getX());
        assertEquals(ClickableAreaBlock.ClickableAreaTrigger.Click, area.getTrigger());
        // This call takes no scale argument, yet it yields 5000 × 2, which matches the 2.0 passed
        // to the parse above.
        assertEquals(10000, VerticalParser.getScaledIntegerFromString("5000"));
    }
}
