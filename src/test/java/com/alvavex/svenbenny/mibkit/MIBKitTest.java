/*
 * Opens the stub backend's sample issue in a ReaderFragment hosted by a FragmentActivity, then
 * checks layout, bookmarks, navigation, the modal popup and ad click logging. openTheSampleIssue
 * parses the issue, passes it as a parcelable argument and sets the static favorites recorder
 * before adding the fragment. It then commits synchronously and settles. settle advances the main
 * looper by 500 ms so posted and delayed UI work runs. Tests reach each vertical's fragment
 * through the pager's IssueViewerAdapter.
 */
package com.alvavex.svenbenny.mibkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.room.Room;
import com.alvavex.svenbenny.mibkit.adapters.IssueViewerAdapter;
import com.alvavex.svenbenny.mibkit.db.EventsDatabase;
import com.alvavex.svenbenny.mibkit.db.tables.AppEvents;
import com.alvavex.svenbenny.mibkit.events.AlvaVexAnalyticsEvents;
import com.alvavex.svenbenny.mibkit.eventsTracker.PushEventInDB;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.alvavex.svenbenny.mibkit.events.ScrubberEvent;
import com.alvavex.svenbenny.mibkit.fragments.PopupDialogFragment;
import com.alvavex.svenbenny.mibkit.fragments.VerticalFragment;
import com.alvavex.svenbenny.mibkit.interfaces.FavoriteCallbacks;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.ImageBlock;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.parsers.IssueParser;
import com.alvavex.svenbenny.mibkit.utils.LinkUtil;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;
import com.alvavex.svenbenny.mibkit.views.IssueViewPager;
import com.alvavex.svenbenny.mibkit.views.ScrubberDrawer;
import de.greenrobot.event.EventBus;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The reader's view of the sample issue, built by MIBKit.createIssueView in a fragment of an
 * activity: on a 384x640 display the 768x1024 issue is drawn at half size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w384dp-h640dp-port-mdpi")
public class MIBKitTest {
    /**
     * Resolved against the working directory, so tests must run from the folder holding stubs/.
     */
    static final String SAMPLE = new File("stubs/backend/src/main/resources/backend/files/issues/1").getAbsolutePath();

    /** Records the bookmarks the reader makes. */
    public static class RecordingFavorites implements FavoriteCallbacks {
        /**
         * A readable line per callback, compared whole by the bookmark test.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Keys of the form issuePath|verticalId, the same key isVerticalFavorite looks up.
         */
        final List<String> favorites = new ArrayList<>();

        @Override
        public boolean isVerticalFavorite(String issuePath, String verticalId) {
            return favorites.contains(issuePath + "|" + verticalId);
        }

        @Override
        public void onFavoriteAdded(String issuePath, String verticalId, String name, int verticalNum, int type,
                                    String issueType, boolean issueAvailable, boolean readMibBackwards, String userRole) {
            calls.add("added " + verticalId + " " + name + " " + verticalNum + " " + type + " " + issueType);
            favorites.add(issuePath + "|" + verticalId);
        }

        @Override
        public void onFavoriteRemoved(String issuePath, String verticalId) {
            calls.add("removed " + verticalId);
            favorites.remove(issuePath + "|" + verticalId);
        }
    }

    /** Hosts the issue view the way the app's content fragments do. */
    public static class ReaderFragment extends Fragment {
        /**
         * Static so onCreateView can reach the recorder without constructor arguments; it must be
         * set before the fragment is added.
         */
        static RecordingFavorites favorites;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            MIBIssue issue = requireArguments().getParcelable("issue");
            return new MIBKit().createIssueView(this, favorites, 0, issue, false);
        }
    }

    private RecordingFavorites favorites;
    private ReaderFragment reader;
    private View root;
    private ActivityController<FragmentActivity> host;

    @Before
    public void openTheSampleIssue() throws Exception {
        MIBIssue issue = IssueParser.parse(SAMPLE, RuntimeEnvironment.getApplication().getResources());
        favorites = new RecordingFavorites();
        ReaderFragment.favorites = favorites;
        reader = new ReaderFragment();
        Bundle args = new Bundle();
        args.putParcelable("issue", issue);
        reader.setArguments(args);
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow runs onCreateView before returning, so requireView works after the settle
        // below.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, reader).commitNow();
        settle();
        root = reader.requireView();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private IssueViewPager pager() {
        return root.findViewById(R.id.pager);
    }

    private VerticalFragment vertical(int position) {
        // Returns the fragment the adapter holds for that page, so the tests can reach its views
        // directly.
        return ((IssueViewerAdapter) pager().getAdapter()).getFragment(position);
    }

    @Test
    public void showsTheIssueScaledToTheDisplayWithItsVerticalsAndScrubber() {
        View frame = root.findViewById(R.id.issueViewFrame);
        // The 768x1024 issue at half size is 384x512, which fills the display's 384 px width.
        assertEquals(384, frame.getWidth());
        assertEquals(512, frame.getHeight());
        // the verticals are squares of the issue's longer side, centred in the frame
        assertEquals(512, pager().getWidth());
        assertEquals(512, pager().getHeight());
        // A 512 px square centred in a 384 px frame starts at (384 - 512) / 2 = -64.
        assertEquals(-64, pager().getLeft());

        // The three pages are the sample's cover, gallery and extras verticals.
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals(0, pager().getCurrentItem());
        assertNotNull(root.findViewById(R.id.scrubber_drawer));
        assertTrue(root.findViewById(R.id.scrubber_drawer) instanceof ScrubberDrawer);
        // The sample lists no overlays, so the overlay view stays hidden.
        assertEquals(View.GONE, root.findViewById(R.id.overlay).getVisibility());
    }

    @Test
    public void laysOutTheFirstVerticalsTowerByItsPinning() {
        VerticalFragment cover = vertical(0);
        FrameLayout tower = cover.requireView().findViewById(R.id.towerFrame);
        // The tower frame sits directly inside the vertical's scroll view, and a tower vertical
        // hides the deck pager.
        assertSame(tower.getParent(), cover.getTowerScrollView());
        assertEquals(View.GONE, cover.requireView().findViewById(R.id.deckViewPager).getVisibility());

        assertEquals(3, tower.getChildCount());
        // {left, top, width, height}: no pinning; left edge (the square's hidden 64 px border plus
        // the margin) and top edge; left and top margins
        int[][] expected = {{0, 0, 384, 512}, {64 + 20, 20, 364, 80}, {0, 512, 384, 512}};
        String[] images = {"cover.png", "masthead.png", "contents.png"};
        for (int i = 0; i < 3; i++) {
            ImageView image = (ImageView) tower.getChildAt(i);
            assertEquals(expected[i][0], image.getLeft());
            assertEquals(expected[i][1], image.getTop());
            assertEquals(expected[i][2], image.getWidth());
            assertEquals(expected[i][3], image.getHeight());
            // Every block's image is stretched to its box, so the sizes above are what is drawn.
            assertEquals(ImageView.ScaleType.FIT_XY, image.getScaleType());
        }
        // the tower is as long as its lowest block reaches: the 2048 of the vertical
        assertEquals(1024, tower.getHeight());
        // The contents image exists in the sample's cover folder.
        assertTrue(new File(SAMPLE + "/verticals/cover/" + images[2]).isFile());
    }

    @Test
    public void bookmarksTheShownVertical() {
        View bookmark = vertical(0).requireView().findViewById(R.id.bookmarkIcon);
        assertEquals(View.VISIBLE, bookmark.getVisibility());
        // in the seen top right corner, not in the square's unseen strip
        assertEquals(512 - 64, bookmark.getRight());
        assertEquals(0, bookmark.getTop());
        // Alpha 0 marks the icon as not bookmarked; a bookmarked vertical shows it at alpha 1.
        assertEquals(0f, bookmark.getAlpha(), 0f);

        // The first click adds the bookmark with id cover, name Cover, number 0, type 0 and issue
        // type mib, and shows the icon.
        bookmark.performClick();
        assertEquals(List.of("added cover Cover 0 0 mib"), favorites.calls);
        assertEquals(1f, bookmark.getAlpha(), 0f);

        // isVerticalFavorite is now true, so the same click removes the bookmark and hides the
        // icon again.
        bookmark.performClick();
        assertEquals("removed cover", favorites.calls.get(1));
        assertEquals(0f, bookmark.getAlpha(), 0f);
    }

    @Test
    public void followsJumpLinksAndTheScrubber() {
        // A jump link names a vertical by its link, so extras moves the pager to index 2.
        LinkUtil.handle(Uri.parse("jump://extras"), reader.requireContext());
        settle();
        assertEquals(2, pager().getCurrentItem());

        ScrubberDrawer scrubber = root.findViewById(R.id.scrubber_drawer);
        // The scrubber listens on the default EventBus, and a "toggle" action opens it.
        ScrubberEvent toggle = new ScrubberEvent();
        toggle.mAction = "toggle";
        EventBus.getDefault().post(toggle);
        settle();
        assertTrue(scrubber.isOpened());
        Gallery thumbnails = scrubber.findViewById(R.id.scrubber_gallery);
        assertEquals(View.VISIBLE, thumbnails.getVisibility());
        assertEquals(3, thumbnails.getCount());
        // Clicking the first thumbnail sends the pager back to the cover.
        thumbnails.performItemClick(null, 0, 0);
        settle();
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    public void opensTheGallerysModalPopupFromItsClickableArea() {
        // No smooth scroll, so the gallery page is current straight away.
        pager().setCurrentItem(1, false);
        settle();
        VerticalFragment gallery = vertical(1);
        DeckViewPager deck = gallery.requireView().findViewById(R.id.deckViewPager);
        // The gallery vertical is a deck of three slides, and its tower view is hidden.
        assertEquals(3, deck.getCount());
        assertEquals(View.GONE, gallery.requireView().findViewById(R.id.TowerView).getVisibility());

        deck.setCurrentItem(1, false);
        settle();
        // the slides are paged top to bottom: the shown one is at the deck's top
        View secondSlide = deck.findViewById(1);
        // The slide's top, translation and the deck's scroll together place it at 0, within half a
        // pixel.
        assertEquals(0f, secondSlide.getTop() + secondSlide.getTranslationY() - deck.getScrollY(), 0.5f);

        // Keeps the last clickable area among the slide's direct children; null fails the
        // assertion below.
        ClickableAreaBlock.ClickableAreaView area = null;
        for (int i = 0; i < ((ViewGroup) secondSlide).getChildCount(); i++) {
            if (((ViewGroup) secondSlide).getChildAt(i) instanceof ClickableAreaBlock.ClickableAreaView) {
                area = (ClickableAreaBlock.ClickableAreaView) ((ViewGroup) secondSlide).getChildAt(i);
            }
        }
        assertNotNull(area);
        // the area's own place within its block, at half size
        assertEquals(284, area.getLeft());
        assertEquals(452, area.getTop());

        area.performClick();
        settle();

        // The popup is shown through the vertical's child fragment manager under the tag
        // "modal_popup".
        PopupDialogFragment popup = (PopupDialogFragment) gallery.getChildFragmentManager().findFragmentByTag("modal_popup");
        assertNotNull(popup);
        assertTrue(popup.getDialog().isShowing());
        assertEquals("credits", popup.popupBlock.getId());
        // The popup's first block is an image whose view sits in a content group inside popupView.
        ImageView credits = ((ImageBlock) popup.popupBlock.getBlockItemList().get(0)).getView(null);
        assertSame(popup.popupView, ((View) credits.getParent()).getParent());
        // a close box, as the popup asks
        ViewGroup content = (ViewGroup) credits.getParent();
        // The close button is the content group's last child.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof Button);

        // Clicking it dismisses the popup and removes its fragment.
        content.getChildAt(content.getChildCount() - 1).performClick();
        settle();
        assertEquals(null, gallery.getChildFragmentManager().findFragmentByTag("modal_popup"));
    }

    /**
     * Depth-first search that returns the first AdManagerAdView found, or null if the tree has
     * none.
     */
    private static AdManagerAdView findBanner(View view) {
        if (view instanceof AdManagerAdView) {
            return (AdManagerAdView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that have no
        // children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdManagerAdView banner = findBanner(((ViewGroup) view).getChildAt(i));
            if (banner != null) {
                return banner;
            }
        }
        return null;
    }

    @Test
    public void theExtrasAdBannerCountsItsClicksOnlyWhileTheReaderRuns() throws Exception {
        // A new start of the app: its events database is this one's.
        java.lang.reflect.Field instance = PushEventInDB.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        LinkUtil.handle(Uri.parse("jump://extras"), reader.requireContext());
        settle();
        AdManagerAdView banner = findBanner(vertical(2).requireView());
        assertNotNull(banner);

        // Three clicks: before the pause, while paused and after the resume; only the first and
        // last should be stored.
        banner.performClick();
        host.pause();
        banner.performClick();
        host.resume();
        banner.performClick();

        // Opens the same database by name, so it reads the rows the reader wrote.
        EventsDatabase events = Room.databaseBuilder(reader.requireContext(), EventsDatabase.class,
                EventsDatabase.DATABASE_NAME).build();
        List<AppEvents> clicks = List.of();
        // Polls up to 100 times, 20 ms apart, until two rows exist.
        for (int i = 0; i < 100 && clicks.size() < 2; i++) {
            Thread.sleep(20);
            clicks = events.daoAccess().fetchAllAppEvents().subscribeOn(Schedulers.io()).blockingGet();
        }
        // and no click of the paused reader comes after them
        Thread.sleep(200);
        clicks = events.daoAccess().fetchAllAppEvents().subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(2, clicks.size());
        // The first stored row carries the event id registered for "Ad click".
        assertEquals(new AlvaVexAnalyticsEvents().getEventId("Ad click"), clicks.get(0).getAnalytics_event_id());
    }
}
