package com.alvavex.svenbenny.mibkit.renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.fragment.app.FragmentActivity;
import com.alvavex.svenbenny.mibkit.adapters.DeckAdapter;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;
import com.alvavex.svenbenny.mibkit.model.PopupInfo;
import com.alvavex.svenbenny.mibkit.model.Vertical;
import com.alvavex.svenbenny.mibkit.parsers.VerticalParser;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.RenderUtils;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;
import com.alvavex.svenbenny.mibkit.views.InlinePopupView;
import java.io.File;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Where blocks go: the scale that fits an issue to the display, pinning to the edges of the
 * visible middle of a square vertical, and the places of clickable areas, popups and slides.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w384dp-h640dp-port-mdpi")
public class RenderingRulesTest {
    /**
     * The same sample gallery as VerticalParserTest, relative to the test's working directory.
     */
    private static final String GALLERY = new File("stubs/backend/src/main/resources/backend/files/issues/1/verticals/gallery")
            .getAbsolutePath();

    /**
     * Only the pixel size is set; the layout rules under test read nothing else.
     */
    private static DisplayMetrics display(int width, int height) {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.widthPixels = width;
        metrics.heightPixels = height;
        return metrics;
    }

    /**
     * Margins 10, 20, 30 and 40 differ, so each result shows which margin was applied.
     */
    private static Block block(int width, int height, int pinning, int verticalPinning) {
        Block block = new Block();
        block.mWidth = width;
        block.mHeight = height;
        block.mPinning = pinning;
        block.mVerticalPinning = verticalPinning;
        block.mMarginLeft = 10;
        block.mMarginTop = 20;
        block.mMarginRight = 30;
        block.mMarginBottom = 40;
        return block;
    }

    /**
     * Each field is labelled, so a failure names the one that is off.
     */
    private static void assertPlace(int left, int top, int width, int height, FrameLayout.LayoutParams params) {
        assertEquals("left", left, params.leftMargin);
        assertEquals("top", top, params.topMargin);
        assertEquals("width", width, params.width);
        assertEquals("height", height, params.height);
    }

    @Test
    public void theIssueFitsTheDisplayWhicheverWayItIsHeld() {
        // The longer issue side is fitted to the longer display side: min(384/768, 640/1024) = 0.5
        // in portrait, min(640/1024, 384/768) = 0.5 in landscape.
        IssueSize issue = new IssueSize(1024, 768);
        assertEquals(0.5f, RenderUtils.calcScaleFactor(display(384, 640), issue), 0f);
        assertEquals(0.5f, RenderUtils.calcScaleFactor(display(640, 384), issue), 0f);
        // a scale within 1% of 1 is taken as 1
        assertEquals(1f, RenderUtils.calcScaleFactor(display(770, 1030), issue), 0f);
    }

    @Test
    public void edgePinningMeasuresFromTheVisibleMiddleOfTheSquareVertical() {
        // a 384x512 issue (768x1024 at half size) in a 512 square: in portrait on a 384 wide
        // display the outer 64 px on either side are not seen
        IssueBorder portrait = new IssueBorder(display(384, 640), Configuration.ORIENTATION_PORTRAIT, 512, 384);
        // With pinning 0 on both axes the block sits at the origin at full size and all margins
        // are ignored.
        assertPlace(0, 0, 200, 100, RenderUtils.getCalculatedLayoutParams(block(200, 100, 0, 0), portrait));
        // left edge: the unseen border plus the margin; left and top margins: the margin alone
        assertPlace(64 + 10, 20, 190, 80, RenderUtils.getCalculatedLayoutParams(block(200, 100, 1, 6), portrait));
        assertPlace(10, 20, 190, 80, RenderUtils.getCalculatedLayoutParams(block(200, 100, 2, 5), portrait));
        // right and bottom edges: the block ends its margin inside the seen right edge (512 - 64)
        // and the square's bottom
        FrameLayout.LayoutParams rightBottom = RenderUtils.getCalculatedLayoutParams(block(200, 100, 3, 7), portrait);
        // 512 - 64 - 200 = 248 and 512 - 100 = 412; the ends are 248 + 170 = 418 and 412 + 60 =
        // 472.
        assertPlace(512 - 64 - 200, 512 - 100, 170, 60, rightBottom);
        assertEquals(512 - 64 - 30, rightBottom.leftMargin + rightBottom.width);
        assertEquals(512 - 40, rightBottom.topMargin + rightBottom.height);

        // landscape on a 640x384 display: the square's top and bottom 64 px are not seen
        IssueBorder landscape = new IssueBorder(display(640, 384), Configuration.ORIENTATION_LANDSCAPE, 512, 384);
        // In landscape the unseen border is vertical only, so the top gets 64 + 20 and the left
        // keeps just the margin.
        assertPlace(10, 64 + 20, 190, 80, RenderUtils.getCalculatedLayoutParams(block(200, 100, 2, 5), landscape));
        // The left is 312 with no horizontal border; the bottom ends at 348 + 60 = 408, which is
        // 512 - 64 - 40.
        assertPlace(512 - 200, 512 - 64 - 100, 170, 60, RenderUtils.getCalculatedLayoutParams(block(200, 100, 3, 7), landscape));
    }

    @Test
    public void aClickableAreaSitsAtItsPlaceInItsBlockAboveTheBlocksImages() throws Exception {
        // A set-up activity gives the views a window, so they are measured and laid out.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Vertical gallery = VerticalParser.parse(GALLERY, 0.5f);
        IssueSize issueSize = new IssueSize(512, 384);
        DeckViewPager deck = new DeckViewPager(activity);
        // The vertical and the adapter both use scale 0.5, so the 768x1024 slide becomes 384x512.
        deck.setAdapter(new DeckAdapter(gallery.getActiveDeck().getSlideList(), activity, issueSize, 0.5f));
        activity.setContentView(deck, new ViewGroup.LayoutParams(512, 512));
        // The page is switched without animation, then the main looper runs 100 ms so layout and
        // posted work finish.
        deck.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // Pages are looked up by their position used as view id.
        ViewGroup slide = deck.findViewById(1);
        // the deck pages downwards: the shown slide at the top, the one before above it
        assertEquals(0f, slide.getTop() + slide.getTranslationY(), 0.5f);
        View first = deck.findViewById(0);
        // The previous page lies one page height (512) above the shown one.
        assertEquals(-512f, first.getTop() + first.getTranslationY(), 0.5f);

        // the image of the 768x1024 block and its clickable area; the modal credits popup is not
        // in the page
        assertEquals(2, slide.getChildCount());
        ImageView image = (ImageView) slide.getChildAt(0);
        assertEquals(384, image.getWidth());
        assertEquals(512, image.getHeight());
        View area = slide.getChildAt(1);
        assertTrue(area instanceof ClickableAreaBlock.ClickableAreaView);
        // The area's position is its block coordinates halved: 284, 452.
        assertEquals(568 / 2, area.getLeft());
        assertEquals(904 / 2, area.getTop());
        assertEquals(100, area.getWidth());
        assertEquals(60, area.getHeight());
    }

    @Test
    public void anInlinePopupHoldsItsItemsAtTheBlocksPlaceAndWaitsHidden() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Pinning 2 with vertical 6 and a null border, so the popup is placed by its margins
        // alone.
        Block popup = block(200, 100, 2, 6);
        popup.mPopupId = "note";
        popup.mPopupInfo = new PopupInfo();
        ImageBlock image = new ImageBlock();
        image.setUri(android.net.Uri.fromFile(new File(GALLERY, "credits.png")));
        popup.mBlockItemList.add(image);
        ClickableAreaBlock close = new ClickableAreaBlock();
        close.mX = 150;
        close.mY = 5;
        close.mWidth = 40;
        close.mHeight = 40;
        popup.mBlockItemList.add(close);
        FrameLayout page = new FrameLayout(activity);
        FrameLayout.LayoutParams place = RenderUtils.getCalculatedLayoutParams(popup, null);

        // Scale 1, so the area coordinates below come back unchanged.
        List<View> views = BlockRenderer.renderBlock(activity, page, popup, place, 1f, null, null);

        assertEquals(1, page.getChildCount());
        InlinePopupView popupView = (InlinePopupView) page.getChildAt(0);
        assertSame(popupView, views.get(0));
        // An inline popup is added to the page but stays invisible until it is shown.
        assertEquals(View.INVISIBLE, popupView.getVisibility());
        // Its view id is the hash id of the popup id, which is how it can be found later.
        assertSame(popupView, page.findViewById(RenderUtils.getValidHashIdFromString("note")));
        // The view keeps the very params object that was passed in.
        assertSame(place, popupView.getLayoutParams());
        assertEquals(2, popupView.getChildCount());
        // inside the popup the area is placed from the popup's corner
        FrameLayout.LayoutParams areaPlace = (FrameLayout.LayoutParams) popupView.getChildAt(1).getLayoutParams();
        assertEquals(150, areaPlace.leftMargin);
        assertEquals(5, areaPlace.topMargin);
    }
}
