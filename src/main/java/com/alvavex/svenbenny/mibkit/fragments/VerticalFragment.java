/*
 * Builds one page of the issue pager from the arguments that newInstance stores. onCreate reads
 * those arguments, prepares the renderer and a shared media player, and registers on the default
 * EventBus. onCreateView scales the issue to the display, parses the vertical, and renders its
 * tower and deck; if parsing fails it hides every view. The pager's visible hint, together with
 * whether the view exists, decides when showContent starts or stops content and whether bus events
 * are acted on. The lifecycle callbacks hand visitors to the vertical's blocks. onDestroy
 * unregisters from the bus and releases the player.
 */
package com.alvavex.svenbenny.mibkit.fragments;

import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.events.ImageSequenceDelayStartEvent;
import com.alvavex.svenbenny.mibkit.events.MediaEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.events.SlideShowVisibilityEvent;
import com.alvavex.svenbenny.mibkit.events.TriggerEvent;
import com.alvavex.svenbenny.mibkit.interfaces.FavoriteCallbacks;
import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.ImageSequenceBlock;
import com.alvavex.svenbenny.mibkit.model.MIBIssue;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.model.Vertical;
import com.alvavex.svenbenny.mibkit.parsers.VerticalParser;
import com.alvavex.svenbenny.mibkit.adapters.DeckAdapter;
import com.alvavex.svenbenny.mibkit.renderers.BlockRenderer;
import com.alvavex.svenbenny.mibkit.utils.AlvavexMediaPlayer;
import com.alvavex.svenbenny.mibkit.utils.IssueBorder;
import com.alvavex.svenbenny.mibkit.utils.IssueSize;
import com.alvavex.svenbenny.mibkit.utils.LogUtils;
import com.alvavex.svenbenny.mibkit.utils.LoginPreferences;
import com.alvavex.svenbenny.mibkit.utils.RenderUtils;
import com.alvavex.svenbenny.mibkit.utils.VerticalActionHandler;
import com.alvavex.svenbenny.mibkit.views.DeckViewPager;
import com.alvavex.svenbenny.mibkit.views.DeckViewSlideIndicator;
import com.alvavex.svenbenny.mibkit.views.InlinePopupView;
import com.alvavex.svenbenny.mibkit.views.TowerScrollView;

import de.greenrobot.event.EventBus;

import org.xml.sax.SAXException;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the issue pager: one vertical, read from its folder with VerticalParser at the scale
 * that fits the issue to the display, its deck of slides paged top to bottom under its scrolling
 * tower, and a bookmark corner. The vertical the pager shows (the visible one) handles the reader's
 * popup, media and trigger links, fires its clickable areas that trigger when visible and starts
 * its auto-playing slide shows and image sequences.
 */
public class VerticalFragment extends Fragment {

    private static final String LOG_TAG = "VerticalFragment";

    /**
     * Keys of the argument Bundle. newInstance writes under them and onCreate reads under them, so
     * both sides must use the same constant.
     */
    private static final String POSITION_KEY = "position";
    private static final String VERTICAL_URL_KEY = "vertical_url";
    private static final String ISSUE_GUID_KEY = "issue_guid";
    private static final String MIB_PATH_KEY = "mib_path";
    private static final String HOT_ZONE_MARGIN_KEY = "hot_zone_margin";
    private static final String VERTICAL_NAME_KEY = "vertical_name";
    private static final String ISSUE_SIZE_KEY = "issue_size";
    private static final String SLIDE_INDICATORS_DISABLED_KEY = "slide_indicators_disabled";
    private static final String COMPACT_KEY = "compact";
    private static final String BOOKMARKS_ENABLED_KEY = "bookmarks_enabled";
    private static final String VERSION_KEY = "version";
    private static final String ORIENTATION_KEY = "orientation";
    private static final String OVERLAY_KEY = "overlay";
    private static final String ISSUE_KEY = "issue";

    private int mPosition;
    private String mVerticalUrl;
    private String mIssueGuid;
    private String mMibPath;
    private String mVerticalName;
    private IssueSize mIssueSize;
    private boolean mSlideIndicatorsDisabled;
    private boolean mBookmarksEnabled;
    private boolean mIsOverlay;
    /**
     * When false, onCreateView moves the slide dots and the bookmark corner inward by the issue
     * border.
     */
    private boolean mCompact;

    /**
     * This is not stored in the arguments. A fragment rebuilt from its Bundle alone therefore has
     * null here until setFavoriteCallbacks is called, and setUpBookmark hides the corner while it
     * is null.
     */
    private FavoriteCallbacks mFavoriteCallbacks;
    /**
     * Null until onCreateView parses successfully, and it stays null if parsing throws. The
     * lifecycle and event methods check it before they touch the vertical.
     */
    private Vertical mVertical;
    /**
     * Set only when the vertical has a tower, so getTowerScrollView returns null otherwise.
     */
    private TowerScrollView mTowerScrollView;
    private ImageView mBookmarkIcon;
    /**
     * Made in onCreate and destroyed in onDestroy. Popup and media actions share it, except media
     * of type 4, which gets a fresh player.
     */
    private AlvavexMediaPlayer mPlayer;
    /**
     * Each createPlayer call builds a new player with the current activity, so a sound effect
     * never takes over mPlayer.
     */
    private final VerticalActionHandler.SoundEffectPlayerCreator mSoundEffectPlayerCreator =
            new VerticalActionHandler.SoundEffectPlayerCreator() {
                @Override
                public AlvavexMediaPlayer createPlayer() {
                    return new AlvavexMediaPlayer(getActivity(), AudioManager.STREAM_MUSIC);
                }
            };

    /**
     * Delegates to the full factory with isOverlay false, so the bookmark corner is not ruled out.
     */
    public static VerticalFragment newInstance(int position, String verticalUrl, FavoriteCallbacks favoriteCallbacks,
                                               String issueGuid, String mibPath, int hotZoneMargin, String verticalName,
                                               IssueSize issueSize, boolean slideIndicatorsDisabled, boolean compact,
                                               boolean bookmarksEnabled, int version, String orientation, MIBIssue issue) {
        return newInstance(position, verticalUrl, favoriteCallbacks, issueGuid, mibPath, hotZoneMargin, verticalName,
                issueSize, slideIndicatorsDisabled, compact, bookmarksEnabled, version, orientation, false, issue);
    }

    /**
     * Everything but the favourite callbacks travels in the arguments; the callbacks are set again
     * by the adapter on every instantiation.
     */
    public static VerticalFragment newInstance(int position, String verticalUrl, FavoriteCallbacks favoriteCallbacks,
                                               String issueGuid, String mibPath, int hotZoneMargin, String verticalName,
                                               IssueSize issueSize, boolean slideIndicatorsDisabled, boolean compact,
                                               boolean bookmarksEnabled, int version, String orientation, boolean isOverlay,
                                               MIBIssue issue) {
        VerticalFragment fragment = new VerticalFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION_KEY, position);
        args.putString(VERTICAL_URL_KEY, verticalUrl);
        args.putString(ISSUE_GUID_KEY, issueGuid);
        args.putString(MIB_PATH_KEY, mibPath);
        args.putInt(HOT_ZONE_MARGIN_KEY, hotZoneMargin);
        args.putString(VERTICAL_NAME_KEY, verticalName);
        args.putParcelable(ISSUE_SIZE_KEY, issueSize);
        args.putBoolean(SLIDE_INDICATORS_DISABLED_KEY, slideIndicatorsDisabled);
        args.putBoolean(COMPACT_KEY, compact);
        args.putBoolean(BOOKMARKS_ENABLED_KEY, bookmarksEnabled);
        args.putInt(VERSION_KEY, version);
        args.putString(ORIENTATION_KEY, orientation);
        args.putBoolean(OVERLAY_KEY, isOverlay);
        args.putParcelable(ISSUE_KEY, issue);
        fragment.setArguments(args);
        fragment.setFavoriteCallbacks(favoriteCallbacks);
        return fragment;
    }

    public void setFavoriteCallbacks(FavoriteCallbacks favoriteCallbacks) {
        mFavoriteCallbacks = favoriteCallbacks;
    }

    /**
     * Null when the vertical has no tower.
     */
    public TowerScrollView getTowerScrollView() {
        return mTowerScrollView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Assumes the fragment came from newInstance. Without arguments, getArguments returns null
        // and this line throws.
        mPosition = args.getInt(POSITION_KEY);
        mVerticalUrl = args.getString(VERTICAL_URL_KEY);
        mIssueGuid = args.getString(ISSUE_GUID_KEY);
        mMibPath = args.getString(MIB_PATH_KEY);
        mVerticalName = args.getString(VERTICAL_NAME_KEY);
        mIssueSize = args.getParcelable(ISSUE_SIZE_KEY);
        mSlideIndicatorsDisabled = args.getBoolean(SLIDE_INDICATORS_DISABLED_KEY);
        mBookmarksEnabled = args.getBoolean(BOOKMARKS_ENABLED_KEY);
        mIsOverlay = args.getBoolean(OVERLAY_KEY);
        mCompact = args.getBoolean(COMPACT_KEY);

        // Runs before onCreateView, so the renderer is ready before any block is rendered.
        RenderUtils.initRenderer(getActivity().getApplicationContext());
        mPlayer = new AlvavexMediaPlayer(getActivity(), AudioManager.STREAM_MUSIC);
        // Stays registered from here until onDestroy, so pages kept off screen by the pager also
        // receive events; isCurrentVertical filters them out.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vertical_fragment, container, false);
        DeckViewPager deckViewPager = view.findViewById(R.id.deckViewPager);
        DeckViewSlideIndicator slideIndicator = view.findViewById(R.id.deckViewSlideIndicator);
        TowerScrollView towerScrollView = view.findViewById(R.id.TowerView);
        mBookmarkIcon = view.findViewById(R.id.bookmarkIcon);

        Resources resources = getResources();
        // Worked example: with a factor of 1.333, an issue 750 wide becomes 750 × 1.333 = 999.75,
        // and the int cast truncates that to 999. Height is passed first to IssueSize, matching
        // the order used here.
        float scaleFactor = RenderUtils.calcScaleFactor(resources.getDisplayMetrics(), mIssueSize);
        IssueSize scaledIssueSize = new IssueSize((int) (mIssueSize.mIssueHeight * scaleFactor),
                (int) (mIssueSize.mIssueWidth * scaleFactor));
        // The border's width and height are used below as extra margins. They come from the
        // display, the orientation and the scaled issue size.
        IssueBorder issueBorder = new IssueBorder(resources.getDisplayMetrics(), resources.getConfiguration().orientation,
                scaledIssueSize.mIssueHeight, scaledIssueSize.mIssueWidth);
        if (!mCompact) {
            // the deck's dots and the bookmark corner keep to the seen middle of the square, as the
            // loading page's content does (VerticalLoadingFragment); a compact vertical is all seen
            FrameLayout.LayoutParams dots = (FrameLayout.LayoutParams) slideIndicator.getLayoutParams();
            // This adds to the margin taken from the layout. It cannot be added twice, because
            // every onCreateView call inflates fresh layout params.
            dots.rightMargin += issueBorder.mBorderWidth;
            FrameLayout.LayoutParams corner = (FrameLayout.LayoutParams) mBookmarkIcon.getLayoutParams();
            // The corner uses the end margin, which follows layout direction, while the dots use
            // the fixed right margin.
            corner.setMarginEnd(corner.getMarginEnd() + issueBorder.mBorderWidth);
            corner.topMargin += issueBorder.mBorderHeight;
        }
        try {
            // Parsed with the same scale factor as the issue size, so block sizes match the scaled
            // page. Only SAXException is caught here.
            mVertical = VerticalParser.parse(mVerticalUrl, scaleFactor);
        } catch (SAXException e) {
            LogUtils.e(LOG_TAG, "Unable to read the vertical " + mVerticalUrl, e);
            // All four views are hidden and mVertical stays null. That keeps showContent, the bus
            // handlers and the lifecycle visitors from running on this page.
            deckViewPager.setVisibility(View.GONE);
            slideIndicator.setVisibility(View.GONE);
            towerScrollView.setVisibility(View.GONE);
            mBookmarkIcon.setVisibility(View.GONE);
            return view;
        }

        if (mVertical.getActiveTower() != null) {
            mTowerScrollView = towerScrollView;
            FrameLayout towerFrame = towerScrollView.findViewById(R.id.towerFrame);
            renderTower(towerFrame, mVertical.getActiveTower().getBlockList(), issueBorder, scaleFactor);
            // The tap and long-press listeners go on the frame itself. The clickable area views
            // that renderTower raises inside it sit above the frame.
            towerFrame.setOnClickListener(new SingleTapClickListener());
            towerFrame.setOnLongClickListener(new LongPressClickListener());
        } else {
            towerScrollView.setVisibility(View.GONE);
        }

        if (mVertical.getActiveDeck() != null) {
            // The adapter gets both the scaled size and the factor, so slides are laid out like
            // the tower.
            deckViewPager.setAdapter(new DeckAdapter(mVertical.getActiveDeck().getSlideList(), getActivity(),
                    scaledIssueSize, scaleFactor));
            if (mSlideIndicatorsDisabled) {
                slideIndicator.setVisibility(View.GONE);
            } else {
                // The indicator is bound to the pager only when dots are wanted. Otherwise it is
                // hidden and never attached.
                slideIndicator.setDeckViewPager(deckViewPager);
            }
        } else {
            deckViewPager.setVisibility(View.GONE);
            slideIndicator.setVisibility(View.GONE);
        }

        // Runs last, after mVertical is set, because the bookmark click reads the vertical id.
        setUpBookmark();
        return view;
    }

    /**
     * Blocks in plist order, then clickable areas raised over them and popups over those, as in a
     * slide (SlideRenderer).
     */
    private void renderTower(FrameLayout towerFrame, List<Block> blocks, IssueBorder issueBorder, float scaleFactor) {
        // Views are only collected during the render pass and are raised after every block is
        // rendered. Without that, a later block's plain view could cover an earlier block's
        // clickable area. Popups are raised last, so they sit above all clickables.
        List<View> clickables = new ArrayList<>();
        List<View> popups = new ArrayList<>();
        for (Block block : blocks) {
            for (View view : BlockRenderer.renderBlock(getActivity(), towerFrame, block,
                    RenderUtils.getCalculatedLayoutParams(block, issueBorder), scaleFactor, null, issueBorder)) {
                if (view instanceof ClickableAreaBlock.ClickableAreaView) {
                    clickables.add(view);
                } else if (view instanceof InlinePopupView) {
                    popups.add(view);
                }
            }
        }
        for (View clickable : clickables) {
            clickable.bringToFront();
        }
        for (View popup : popups) {
            popup.bringToFront();
        }
    }

    /**
     * The bookmark corner of a vertical of an issue with bookmarks: a tap bookmarks the vertical,
     * or takes the bookmark away; the icon shows only while the vertical is bookmarked.
     */
    private void setUpBookmark() {
        // Checked once, when the view is built. A later setFavoriteCallbacks does not bring the
        // corner back until onCreateView runs again.
        if (!mBookmarksEnabled || mIsOverlay || mFavoriteCallbacks == null) {
            mBookmarkIcon.setVisibility(View.GONE);
            return;
        }
        showBookmark();
        mBookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked again because setFavoriteCallbacks can replace the callbacks, even with
                // null, after this listener is set.
                if (mFavoriteCallbacks == null) {
                    return;
                }
                if (mFavoriteCallbacks.isVerticalFavorite(mMibPath, mVertical.getVerticalId())) {
                    mFavoriteCallbacks.onFavoriteRemoved(mMibPath, mVertical.getVerticalId());
                } else {
                    // Stored as type 0, a vertical, with issue type mib, marked available and not
                    // read backwards. The user role comes from the saved login preferences.
                    mFavoriteCallbacks.onFavoriteAdded(mMibPath, mVertical.getVerticalId(), mVerticalName, mPosition, 0,
                            "mib", true, false, new LoginPreferences(getActivity()).getOauthUserRole());
                }
                // Reads the state back from the callbacks instead of flipping a local flag, so the
                // icon follows whatever the store kept.
                showBookmark();
            }
        });
    }

    private void showBookmark() {
        // Alpha, not visibility, shows the state. An unbookmarked corner stays VISIBLE at alpha 0,
        // so it can still be tapped to add the bookmark; GONE would make it unreachable.
        if (mBookmarkIcon.getVisibility() == View.VISIBLE && mFavoriteCallbacks != null) {
            mBookmarkIcon.setAlpha(mFavoriteCallbacks.isVerticalFavorite(mMibPath, mVertical.getVerticalId()) ? 1f : 0f);
        }
    }

    /**
     * The pager tells its page whether it is the one shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The pager may call this before the view exists. The check below then skips showContent,
        // and onViewCreated makes up for it.
        super.setUserVisibleHint(isVisibleToUser);
        if (mVertical != null && getView() != null) {
            showContent(isVisibleToUser);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Covers a page that was marked visible before its view existed.
        if (mVertical != null && getUserVisibleHint()) {
            showContent(true);
        }
    }

    /**
     * For the blocks outside popups: on being shown, clickable areas that trigger when visible
     * fire, image sequences that play by themselves start after their delay and auto-playing slide
     * shows start; on being hidden the slide shows stop.
     */
    private void showContent(final boolean shown) {
        // Walks the tower blocks and the blocks of every slide in the deck, not just the slide
        // currently on screen.
        for (Block block : pageBlocks()) {
            // Popup blocks are skipped, so their slide shows, clickable areas and sequences are
            // not started or stopped here.
            if (block.getPopupInfo() != null) {
                continue;
            }
            for (AbstractBlockItem item : block.getBlockItemList()) {
                // Auto-play slide shows are matched first and act on both showing and hiding. The
                // later branches act only when shown.
                if (item instanceof SlideShowBlock && ((SlideShowBlock) item).isAutoPlay()) {
                    if (shown) {
                        ((SlideShowBlock) item).start();
                    } else {
                        ((SlideShowBlock) item).stop();
                    }
                } else if (shown && item instanceof ClickableAreaBlock
                        && ((ClickableAreaBlock) item).getTrigger() == ClickableAreaBlock.ClickableAreaTrigger.Visible) {
                    ((ClickableAreaBlock) item).trigger(getActivity());
                } else if (shown && item instanceof ImageSequenceBlock) {
                    // Every image sequence in a non-popup block gets this event. It is posted on
                    // the default bus rather than started here.
                    EventBus.getDefault().post(new ImageSequenceDelayStartEvent((ImageSequenceBlock) item));
                }
            }
        }
    }

    /**
     * Tower blocks first, then each slide's blocks in deck order. Empty when the vertical has
     * neither a tower nor a deck.
     */
    private List<Block> pageBlocks() {
        List<Block> blocks = new ArrayList<>();
        if (mVertical.getActiveTower() != null) {
            blocks.addAll(mVertical.getActiveTower().getBlockList());
        }
        if (mVertical.getActiveDeck() != null) {
            for (Slide slide : mVertical.getActiveDeck().getSlideList()) {
                blocks.addAll(slide.getBlockList());
            }
        }
        return blocks;
    }

    /**
     * Links are for the vertical the reader sees.
     */
    private boolean isCurrentVertical() {
        // All three conditions must hold: parsed, view built, and marked visible by the pager.
        // Since each page stays registered on the bus, this keeps neighbouring pages from
        // answering the same link.
        return mVertical != null && getView() != null && getUserVisibleHint();
    }

    public void onEventMainThread(PopupEvent event) {
        // The popup must also be one of this vertical's click references, so popup ids from other
        // verticals are ignored.
        if (!isCurrentVertical() || !mVertical.getClickReferenceHashMap().containsKey(event.mPopup)) {
            return;
        }
        VerticalActionHandler.handlePopupAction(getChildFragmentManager(), getActivity(), mPlayer,
                mSoundEffectPlayerCreator, getView(), mVertical, event.mPopup, event.mAction, mIssueGuid);
    }

    public void onEventMainThread(final MediaEvent event) {
        if (!isCurrentVertical()) {
            return;
        }
        // A one-element array lets the anonymous visitor hand back its result, since captured
        // locals must be effectively final. If several media blocks share the id, the last one
        // visited wins.
        final MediaBlock[] found = new MediaBlock[1];
        mVertical.visitBlocks(new Vertical.BlockVisitor() {
            @Override
            public void visit(AbstractBlockItem block) {
                // The event's media id is the receiver of equals, so it must not be null.
                if (block instanceof MediaBlock && event.mMediaId.equals(((MediaBlock) block).getId())) {
                    found[0] = (MediaBlock) block;
                }
            }
        });
        if (found[0] == null) {
            return;
        }
        // sound effects get a player of their own, as in popups
        AlvavexMediaPlayer player = found[0].getMediaType() == 4 ? mSoundEffectPlayerCreator.createPlayer() : mPlayer;
        // The vertical id and issue guid travel with the action alongside the chosen player.
        VerticalActionHandler.handleMediaAction(getActivity(), getView(), player, found[0], event.mAction,
                mVertical.getVerticalId(), mIssueGuid);
    }

    public void onEventMainThread(TriggerEvent event) {
        if (isCurrentVertical()) {
            // Passes only the trigger id; VerticalActionHandler finds its target within mVertical.
            VerticalActionHandler.handleTriggerAction(getActivity(), mVertical, event.mTriggerId);
        }
    }

    /**
     * A slide show of this vertical turned to a page: its clickable areas that trigger when
     * visible fire.
     */
    public void onEventMainThread(SlideShowVisibilityEvent event) {
        // Unlike the link events, this does not require the page to be visible, only a parsed
        // vertical.
        if (mVertical == null) {
            return;
        }
        boolean[] found = new boolean[1];
        // The visitor gets the event and the flag, and firing goes on only when it sets found[0].
        mVertical.visitBlocks(new SlideShowVisibilityVisitor(event, found));
        SlideShowBlock slideShow = event.getSlideShowBlock();
        if (!found[0] || slideShow.mBlocks.isEmpty()) {
            return;
        }
        // The visible item wraps by the number of slide show blocks: with 3 blocks, item 4 picks
        // block 1. The isEmpty check above keeps the modulo from dividing by zero.
        Block block = slideShow.mBlocks.get(event.getVisibleItem() % slideShow.mBlocks.size());
        for (AbstractBlockItem item : block.getBlockItemList()) {
            if (item instanceof ClickableAreaBlock
                    && ((ClickableAreaBlock) item).getTrigger() == ClickableAreaBlock.ClickableAreaTrigger.Visible) {
                ((ClickableAreaBlock) item).trigger(getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVertical != null) {
            // The corner's alpha is also refreshed, since it is read fresh from the callbacks on
            // every showBookmark.
            mVertical.visitBlocks(new ResumeBlocksVisitor());
            showBookmark();
        }
    }

    @Override
    public void onPause() {
        if (mVertical != null) {
            // Runs before super.onPause, while the fragment and its views are still fully resumed.
            mVertical.visitBlocks(new PauseBlocksVisitor());
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistered first, so no bus event reaches the fragment while its blocks and player are
        // being torn down.
        EventBus.getDefault().unregister(this);
        if (mVertical != null) {
            mVertical.visitBlocks(new DestroyBlocksVisitor());
        }
        // mPlayer was made in onCreate, so it is never null here.
        mPlayer.destroy();
        super.onDestroy();
    }
}
