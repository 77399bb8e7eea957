/*
 * Carries out the actions a vertical's content can fire: jump-link events, popups, media playback,
 * analytics and named triggers. handlePopupAction is the central path. It finds the popup's block,
 * shows it as a modal dialog or as an inline view, hides other popups in the same radio group
 * through closeAllPopupsInRadioGroup, and then starts or pauses the popup's items through
 * handleMediaAction. handleMediaAction picks its behaviour from the media type and reports plays
 * through sendVideoAnalytics, which posts to the default EventBus, and saveMediaAnalytics, which
 * stores a database row. handleTriggerAction looks for a clickable area first in the active deck
 * and then in the active tower.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alvavex.svenbenny.mibkit.R;
import com.alvavex.svenbenny.mibkit.activities.MediaActivity;
import com.alvavex.svenbenny.mibkit.db.tables.VerticalEvents;
import com.alvavex.svenbenny.mibkit.events.AnalyticsEvent;
import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;
import com.alvavex.svenbenny.mibkit.events.ImageSequenceDelayStartEvent;
import com.alvavex.svenbenny.mibkit.events.AlvaVexAnalyticsEvents;
import com.alvavex.svenbenny.mibkit.eventsTracker.PushEventInDB;
import com.alvavex.svenbenny.mibkit.fragments.PopupDialogFragment;
import com.alvavex.svenbenny.mibkit.model.AbstractBlockItem;
import com.alvavex.svenbenny.mibkit.model.Block;
import com.alvavex.svenbenny.mibkit.model.ClickableAreaBlock;
import com.alvavex.svenbenny.mibkit.model.HtmlBlock;
import com.alvavex.svenbenny.mibkit.model.ImageSequenceBlock;
import com.alvavex.svenbenny.mibkit.model.MediaBlock;
import com.alvavex.svenbenny.mibkit.model.PopupInfo;
import com.alvavex.svenbenny.mibkit.model.Slide;
import com.alvavex.svenbenny.mibkit.model.SlideShowBlock;
import com.alvavex.svenbenny.mibkit.model.Tower;
import com.alvavex.svenbenny.mibkit.model.Vertical;
import com.alvavex.svenbenny.mibkit.views.AlvaVexVideoView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

public class VerticalActionHandler
{
	private static final String LOG_TAG = "VerticalActionHandler";
	/**
	 * One tag is shared by every modal popup, so looking it up finds the dialog currently showing,
	 * which can then be replaced.
	 */
	private static final String MODAL_POPUP_TAG = "modal_popup";

	/**
	 * Actions are compared with equalsIgnoreCase, so "Play" and "PLAY" behave alike; a null or
	 * unknown action falls through to the toggle branches below.
	 */
	public static final String PLAY = "play";
	public static final String STOP = "stop";
	public static final String PAUSE = "pause";
	public static final String TOGGLE = "toggle";
	public static final String OPEN = "open";
	public static final String CLOSE = "close";

	/**
	 * Used when a popup opens and auto-starts a media item of type 4, so that item gets a fresh
	 * player instead of the shared soundEffectPlayer.
	 */
	public interface SoundEffectPlayerCreator
	{
		AlvavexMediaPlayer createPlayer();
	}

	/**
	 * Forwards the event id to every item of the block and lets each item decide whether it
	 * reacts; a null or empty id does nothing.
	 */
	public static void handleJumpLinkAction(final Block block, final String eventId)
	{
		if (TextUtils.isEmpty(eventId))
		{
			return;
		}

		for (final AbstractBlockItem blockItem : block.getBlockItemList())
		{
			blockItem.handleAction(eventId);
		}
	}

	public static void handlePopupAction(final FragmentManager fragmentManager, final Activity activity, final AlvavexMediaPlayer soundEffectPlayer,
										 SoundEffectPlayerCreator soundEffectPlayerCreator,
										 final View rootView, final Vertical currentVertical,
										 final String popupHash, final String popupAction,
										 String mIssueId)
	{
		boolean newVisibility = false;
		// The popup hash keys the vertical's click-reference map; an unknown hash silently does
		// nothing.
		final Block block = currentVertical.getClickReferenceHashMap().get(popupHash);

		if (block == null)
		{
			return;
		}
		// A non-null radio group means opening this popup first hides every other popup sharing
		// that group name.
		final String radioGroup = block.getPopupInfo().getRadioGroup();

		if (block.getPopupInfo().getPopupType() == PopupInfo.PopupType.MODAL)
		{
			final DialogFragment fragment = PopupDialogFragment.newInstance(block, currentVertical.isDualLayout(),
					soundEffectPlayerCreator, soundEffectPlayer, currentVertical.getVerticalId(), mIssueId);
			if (radioGroup != null)
			{
				closeAllPopupsInRadioGroup(rootView, currentVertical, radioGroup, block.getPopupInfo().getPopupType());
			}
			// Any modal that is already showing is removed, so at most one modal popup is ever
			// visible; commitAllowingStateLoss keeps the removal from throwing after the activity
			// state has been saved.
			Fragment prev = fragmentManager.findFragmentByTag(MODAL_POPUP_TAG);
			if (prev != null)
			{
				// DialogFragment.show() will take care of adding the fragment
				// in a transaction.  We also want to remove any currently showing
				// dialog, so make our own transaction and take care of that here.
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.remove(prev).commitAllowingStateLoss();
			}
			// For modals, CLOSE only removes the current dialog; OPEN, TOGGLE or anything else
			// always shows a new dialog, so modals have no toggle state.
			if ((CLOSE.equalsIgnoreCase(popupAction)))
			{
				return;
			}
			// FLIP and ZOOM transitions pick their own theme variant; a null or any other
			// transition type keeps the plain ModalPopup theme.
			int themeId = R.style.ModalPopup;
			if (block.getPopupInfo().getPopupTransitionType() != null)
			{
				switch (block.getPopupInfo().getPopupTransitionType())
				{
					case FLIP:
						themeId = R.style.ModalPopup_flip;
						break;
					case ZOOM:
						themeId = R.style.ModalPopup_zoom;
						break;
				}
			}
			fragment.setStyle(DialogFragment.STYLE_NO_TITLE, themeId);
			fragment.show(fragmentManager, MODAL_POPUP_TAG);
			return;
		}

		// Inline popups are views already in the layout, found by an id derived from the popup id;
		// if the view is not in rootView nothing happens.
		final View popupLayout = rootView.findViewById(RenderUtils.getValidHashIdFromString(block.getPopupId()));
		if (popupLayout == null)
		{
			return;
		}

		if ((OPEN.equalsIgnoreCase(popupAction)))
		{
			if (radioGroup != null)
			{
				closeAllPopupsInRadioGroup(rootView, currentVertical, radioGroup, block.getPopupInfo().getPopupType());
			}
			popupLayout.setVisibility(View.VISIBLE);
			newVisibility = true;
		}
		else if ((CLOSE.equalsIgnoreCase(popupAction)))
		{
			popupLayout.setVisibility(View.INVISIBLE);
			newVisibility = false;
			// On close, media items other than types 1 and 2 get PAUSE; those two types only
			// launch activities and do nothing unless the action is null.
			for (final AbstractBlockItem clickBlockItem : block.getBlockItemList())
			{
				if (MediaBlock.class.isInstance(clickBlockItem))
				{
					final MediaBlock mediaBlock = (MediaBlock) clickBlockItem;
					if (mediaBlock.getMediaType() != 2 && mediaBlock.getMediaType() != 1)
					{
						handleMediaAction(activity, rootView, soundEffectPlayer, mediaBlock, PAUSE, currentVertical.getVerticalId(), mIssueId);
					}
				}
			}
		}
		else
		{
			// Any action other than OPEN or CLOSE toggles: a VISIBLE view is hidden, while an
			// INVISIBLE or GONE one is shown after its radio group is cleared.
			if (popupLayout.getVisibility() != View.VISIBLE)
			{
				if (radioGroup != null)
				{
					closeAllPopupsInRadioGroup(rootView, currentVertical, radioGroup, block.getPopupInfo().getPopupType());
				}
				popupLayout.setVisibility(View.VISIBLE);
				newVisibility = true;
			}
			else
			{
				popupLayout.setVisibility(View.INVISIBLE);
				newVisibility = false;
				for (final AbstractBlockItem clickBlockItem : block.getBlockItemList())
				{
					if (MediaBlock.class.isInstance(clickBlockItem))
					{
						final MediaBlock mediaBlock = (MediaBlock) clickBlockItem;
						if (mediaBlock.getMediaType() != 2 && mediaBlock.getMediaType() != 1)
						{
							handleMediaAction(activity, rootView, soundEffectPlayer, mediaBlock, PAUSE, currentVertical.getVerticalId(), mIssueId);
						}
					}
				}
			}
		}

		// newVisibility records the resulting state: hiding tells HTML items they left view and
		// stops auto-playing slideshows, and showing starts the items below.
		if (!newVisibility)
		{
			for (final AbstractBlockItem clickBlockItem : block.getBlockItemList())
			{
				if (HtmlBlock.class.isInstance(clickBlockItem))
				{
					final HtmlBlock htmlBlock = (HtmlBlock) clickBlockItem;
					htmlBlock.notifyInView(false);
				}
				else if (SlideShowBlock.class.isInstance(clickBlockItem))
				{
					final SlideShowBlock slideShowBlock = (SlideShowBlock) clickBlockItem;
					if (slideShowBlock.isAutoPlay())
					{
						slideShowBlock.stop();
					}
				}
			}
		}
		else
		{
			for (final AbstractBlockItem clickBlockItem : block.getBlockItemList())
			{
				if (MediaBlock.class.isInstance(clickBlockItem))
				{
					final MediaBlock mediaBlock = (MediaBlock) clickBlockItem;
					// Only media with a non-zero autoStart play when the popup appears; the others
					// wait for an explicit action.
					if (mediaBlock.getAutoStart() != 0)
					{
						if (mediaBlock.getMediaType() == 4)
						{
							// Type 4 gets a player from the creator, so several sound effects do
							// not share or reset one player; every other type uses the shared
							// soundEffectPlayer.
							handleMediaAction(activity, rootView, soundEffectPlayerCreator.createPlayer(), mediaBlock, PLAY, currentVertical.getVerticalId(), mIssueId);
						}
						else
						{
							handleMediaAction(activity, rootView, soundEffectPlayer, mediaBlock, PLAY, currentVertical.getVerticalId(), mIssueId);
						}
					}
				}
				else if (HtmlBlock.class.isInstance(clickBlockItem))
				{
					final HtmlBlock htmlBlock = (HtmlBlock) clickBlockItem;
					htmlBlock.notifyInView(true);
				}
				else if (ClickableAreaBlock.class.isInstance(clickBlockItem))
				{
					final ClickableAreaBlock clickableAreaBlock = (ClickableAreaBlock) clickBlockItem;
					if (clickableAreaBlock.getTrigger() == ClickableAreaBlock.ClickableAreaTrigger.Visible)
					{
						// Clickable areas whose trigger is Visible fire as soon as their popup
						// becomes visible.
						clickableAreaBlock.trigger(activity);
					}
				}
				else if (ImageSequenceBlock.class.isInstance(clickBlockItem))
				{
					final ImageSequenceBlock imageSequenceBlock = (ImageSequenceBlock) clickBlockItem;
					// Image sequences are not started here; a delay-start event is posted on the
					// default EventBus for its subscribers.
					EventBus.getDefault().post(new ImageSequenceDelayStartEvent(imageSequenceBlock));
				}
				else if (SlideShowBlock.class.isInstance(clickBlockItem))
				{
					final SlideShowBlock slideShowBlock = (SlideShowBlock) clickBlockItem;
					if (slideShowBlock.isAutoPlay())
					{
						slideShowBlock.start();
					}
				}
			}
		}
	}

	/**
	 * Hides every popup whose radio group equals the given name, ignoring case, including the one
	 * about to be opened, which the caller then shows again. The caller's popup type decides the
	 * hiding mode: GONE for modal, INVISIBLE otherwise. For example, opening inline popup B in
	 * group "menu" while A of group "Menu" is visible sets both to INVISIBLE, then B becomes
	 * VISIBLE. radioGroup must be non-null; both callers check this.
	 */
	public static void closeAllPopupsInRadioGroup(final View rootView, final Vertical currentVertical, final String radioGroup,
												  final PopupInfo.PopupType popupType)
	{
		final ArrayList<View> popupsToClose = new ArrayList<View>();
		// The map's values are copied into a list before iterating; blocks without popup info are
		// skipped.
		final ArrayList<Block> clickableBlockArray = new ArrayList<Block>(currentVertical.getClickReferenceHashMap().values());
		for (final Block block : clickableBlockArray)
		{
			final PopupInfo popupInfo = block.getPopupInfo();
			if (popupInfo != null && radioGroup.equalsIgnoreCase(popupInfo.getRadioGroup()))
			{
				popupsToClose.add(rootView.findViewById(RenderUtils.getValidHashIdFromString(block.getPopupId())));
			}
		}
		for (final View view : popupsToClose)
		{
			// Blocks whose popup view is not in rootView give null from findViewById and are
			// skipped.
			if (view == null)
			{
				continue;
			}
			if (popupType == PopupInfo.PopupType.MODAL)
			{
				view.setVisibility(View.GONE);
			}
			else
			{
				view.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Chooses behaviour from the numeric media type: 0 inline video, 4 sound effect, 3 audio, 2
	 * external or full-screen video, 1 MediaActivity video; any other type does nothing.
	 */
	public static void handleMediaAction(Context context, View rootView, AlvavexMediaPlayer soundEffectPlayer, MediaBlock mediaBlock, String action,
										 String mVerticalId, String mIssueId)
	{

		switch (mediaBlock.getMediaType())
		{
			// video played in a view of the page
			case 0:
			{
				// The video is looked for in rootView first and then in the view held by
				// HandlePopUpModalInlineVideo; if neither has it, the method returns without
				// acting.
				AlvaVexVideoView videoView = rootView.findViewById(mediaBlock.getViewId());
				if (videoView == null)
				{

					if (HandlePopUpModalInlineVideo.getInstance().getView() != null)
					{
						videoView = HandlePopUpModalInlineVideo.getInstance().getView().findViewById(mediaBlock.getViewId());
						if (videoView == null)
						{
							return;
						}
					}
					else
					{

						return;
					}


				}

				// PLAY makes the view unclickable and disabled while it plays; only the toggle
				// path below re-enables it. A video that is already playing is left alone.
				if (PLAY.equalsIgnoreCase(action))
				{


					videoView.setClickable(false);
					videoView.setEnabled(false);

					if (!videoView.isPlaying())
					{
						// A duration of 0 is taken to mean playback never began, so "Video Start"
						// and the database record are sent only then, while "Video Played" is sent
						// on every start.
						if (videoView.getDuration() == 0)
						{
							sendVideoAnalytics(mIssueId, mVerticalId, mediaBlock.getId(), 1);
							saveMediaAnalytics(context, mIssueId, mVerticalId, soundEffectPlayer, true);

						}
						videoView.setVisibility(View.VISIBLE);
						videoView.start();
						sendVideoAnalytics(mIssueId, mVerticalId, mediaBlock.getId(), 0);
					}
				}
				else if (PAUSE.equalsIgnoreCase(action))
				{
					if (videoView.isPlaying())
					{
						videoView.pause();
					}
				}
				else if (STOP.equalsIgnoreCase(action))
				{
					// STOP hides the view and stops playback only while playing; a paused video
					// stays visible.
					if (videoView.isPlaying())
					{
						videoView.setVisibility(View.GONE);
						videoView.stopPlayback();
					}
				}
				else if (!videoView.isPlaying())
				{
					if (videoView.getDuration() == 0)
					{
						sendVideoAnalytics(mIssueId, mVerticalId, mediaBlock.getId(), 1);
						saveMediaAnalytics(context, mIssueId, mVerticalId, soundEffectPlayer, true);

					}

					videoView.setClickable(true);
					videoView.setEnabled(true);
					videoView.setVisibility(View.VISIBLE);
					videoView.start();
					sendVideoAnalytics(mIssueId, mVerticalId, mediaBlock.getId(), 0);
				}
				else if (mediaBlock.isRestartOnToggle())
				{
					videoView.stopPlayback();
				}
				else
				{
					videoView.pause();
				}
				break;
			}
			// sound effect
			case 4:
			{
				// Sound effects ignore the action and always re-initialize the given player with
				// the block's URI.
				soundEffectPlayer.initialize(mediaBlock.getUri(), false, true);
				break;
			}
			// audio
			case 3:
			{
				// Playlist audio is also handed to the playlist through an event carrying the URI,
				// the action and the loop flag; execution then continues to the shared player
				// below.
				if (mediaBlock.isAddToPlayList())
				{
					AudioPlaylistEvent mAudioPlaylistEvent = new AudioPlaylistEvent();
					mAudioPlaylistEvent.mUri = mediaBlock.getUri();
					mAudioPlaylistEvent.mAction = action;
					mAudioPlaylistEvent.mLoop = mediaBlock.isRepeatMediaAtEnd();
					EventBus.getDefault().post(mAudioPlaylistEvent);
					saveMediaAnalytics(context, mIssueId, mVerticalId, soundEffectPlayer, false);
				}

				// The player is re-initialized only when it is not initialized or holds a
				// different URI, so repeated actions on the same track keep its position. A
				// failure is only logged, and the calls below still run.
				if (!soundEffectPlayer.isInitialized() ||
						!mediaBlock.getUri().equals(soundEffectPlayer.getUri()))
				{
					if (!soundEffectPlayer.initialize(mediaBlock.getUri(), mediaBlock.isRepeatMediaAtEnd(), false, mediaBlock.isRestartOnToggle()))
					{
						LogUtils.d(LOG_TAG, "Unable to initialize audio player");
					}
				}
				if (PLAY.equalsIgnoreCase(action))
				{


					// Before the shared player starts, a PAUSE event is posted to the playlist.
					LogUtils.d(LOG_TAG, "Sending pause playlist event");
					final AudioPlaylistEvent audioPlaylistEvent = new AudioPlaylistEvent();
					audioPlaylistEvent.mAction = PAUSE;
					EventBus.getDefault().post(audioPlaylistEvent);

					soundEffectPlayer.start();
					saveMediaAnalytics(context, mIssueId, mVerticalId, soundEffectPlayer, false);

				}
				else if (PAUSE.equalsIgnoreCase(action))
				{
					soundEffectPlayer.pause();
				}
				else if (STOP.equalsIgnoreCase(action))
				{
					soundEffectPlayer.stop();
				}
				else if (soundEffectPlayer.isPlaying())
				{
					if (mediaBlock.isRestartOnToggle())
					{
						soundEffectPlayer.seekTo(0);
						soundEffectPlayer.start();
					}
					else
					{
						soundEffectPlayer.pause();
					}
				}
				else if (!mediaBlock.isAddToPlayList())
				{
					soundEffectPlayer.start();
				}
				break;
			}
			// video opened in an external player when configured
			case 2:
			{
				// Types 2 and 1 act only when action is null; PLAY, PAUSE or STOP from a popup
				// leaves them untouched.
				if (action == null)
				{
					final Intent intent;
					String scheme = mediaBlock.getUri().getScheme();
					// http and https URIs are opened directly; any other URI is treated as a local
					// file path and wrapped by FileProvider under the package name plus
					// ".provider", with a read grant added to the intent.
					if (scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")))
					{
						intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(mediaBlock.getUri(), "video/*");
					}
					else
					{
						intent = new Intent(Intent.ACTION_VIEW);
						// setFlags replaces all existing flags, and the read-permission flag added
						// below is ORed on top of them.
						intent.setFlags(10485760);


						intent.setDataAndType(
								FileProvider.getUriForFile(
										context,
										context.getPackageName() + ".provider",
										new File(mediaBlock.getUri().getPath())
								),
								"video/*"
						);

						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					// A resource boolean chooses the external player. Even then, the
					// background-video preference routes to MediaActivity, and if no app handles
					// the view intent, ActivityNotFoundException falls back to MediaActivity as
					// well.
					if (context.getResources().getBoolean(R.bool.use_external_fullscreen_video))
					{
						try
						{

							if (ConfigPrefs.getInstance(context.getApplicationContext()).isPlayBackgroundVideoEnabled())
							{
								Intent mediaIntent = new Intent(context, MediaActivity.class);
								final Bundle mediaBundle = MediaActivity.createBundle(mediaBlock, mIssueId, mVerticalId);
								mediaIntent.putExtras(mediaBundle);
								context.startActivity(mediaIntent);
							}
							else
							{
								context.startActivity(intent);
							}


						}
						catch (ActivityNotFoundException e)
						{
							Intent mediaIntent = new Intent(context, MediaActivity.class);
							final Bundle mediaBundle = MediaActivity.createBundle(mediaBlock, mIssueId, mVerticalId);
							mediaIntent.putExtras(mediaBundle);
							context.startActivity(mediaIntent);
						}
					}
					else
					{
						Intent mediaIntent = new Intent(context, MediaActivity.class);
						final Bundle mediaBundle = MediaActivity.createBundle(mediaBlock, mIssueId, mVerticalId);
						mediaIntent.putExtras(mediaBundle);
						context.startActivity(mediaIntent);
					}
					// Whichever activity was started, both "Video Played" and "Video Start" are
					// posted and one video record is saved.
					sendVideoAnalytics(mIssueId, mVerticalId, mediaBlock.getId(), 0);
					sendVideoAnalytics(mIssueId, mVerticalId, mediaBlock.getId(), 1);
					saveMediaAnalytics(context, mIssueId, mVerticalId, soundEffectPlayer, true);
				}
				break;
			}
			// video opened in MediaActivity
			case 1:
			{
				if (action == null)
				{

					Intent mediaIntent = new Intent(context, MediaActivity.class);
					final Bundle mediaBundle = MediaActivity.createBundle(mediaBlock, mIssueId, mVerticalId);
					mediaIntent.putExtras(mediaBundle);
					// SINGLE_TOP reuses a MediaActivity that is already on top instead of stacking
					// a second one.
					mediaIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(mediaIntent);

					sendVideoAnalytics(mIssueId, mVerticalId, mediaBlock.getId(), 0);
					sendVideoAnalytics(mIssueId, mVerticalId, mediaBlock.getId(), 1);
					saveMediaAnalytics(context, mIssueId, mVerticalId, soundEffectPlayer, true);
				}
				break;
			}
		}
	}

	/**
	 * Stores one VerticalEvents row through PushEventInDB, with the event id looked up by the
	 * names "Play video media" and "Play audio media". For videos as well as audio, the URL and
	 * duration come from the passed soundEffectPlayer.
	 */
	private static void saveMediaAnalytics(Context context, String mIssueId, String mVerticalId, AlvavexMediaPlayer soundEffectPlayer, boolean isVideo)
	{
		VerticalEvents verticalEvents = new VerticalEvents();
		AlvaVexAnalyticsEvents events = new AlvaVexAnalyticsEvents();

		if (isVideo)
		{
			verticalEvents.setAnalytics_event_id(events.getEventId("Play video media"));
		}
		else
		{
			verticalEvents.setAnalytics_event_id(events.getEventId("Play audio media"));
		}
		verticalEvents.setIssue_id(mIssueId);
		verticalEvents.setVertical_id(mVerticalId);
		// The URL is left unset when the player has no URI; the duration is always recorded as a
		// string.
		if (soundEffectPlayer.getUri() != null)
		{
			verticalEvents.setUrl(soundEffectPlayer.mUri.toString());
		}
		verticalEvents.setDuration(String.valueOf(soundEffectPlayer.getDuration()));
		PushEventInDB.getInstance().insertInDB(context, verticalEvents);
	}

	// action: 0 = played, 1 = start, 2 = complete
	public static void sendVideoAnalytics(String mIssueId, String mArticleId, String videoId, int action)
	{
		// Codes other than 0, 1 and 2 still post the event, with the description left at its
		// default; callers pass the vertical id as the "article" parameter.
		final AnalyticsEvent event = new AnalyticsEvent();
		if (action == 0)
		{
			event.mEventDescription = "Video Played";
		}
		else if (action == 1)
		{
			event.mEventDescription = "Video Start";
		}
		else if (action == 2)
		{
			event.mEventDescription = "Video Complete";
		}
		event.mParameters.put("issue", mIssueId);
		event.mParameters.put("article", mArticleId);
		event.mParameters.put("video id", videoId);
		EventBus.getDefault().post(event);
	}

	/**
	 * Triggers the first clickable area whose id matches, searching the active deck before the
	 * active tower; if neither holds a match, nothing happens.
	 */
	public static void handleTriggerAction(final Activity activity, final Vertical currentVertical, final String triggerId)
	{
		ClickableAreaBlock targetClickableAreaBlock = findDeckTriggerTarget(currentVertical, triggerId);
		if (targetClickableAreaBlock == null)
		{
			Tower currentTower = currentVertical.getActiveTower();
			targetClickableAreaBlock = findTowerTriggerTarget(currentTower, triggerId);
		}
		if (targetClickableAreaBlock != null)
		{
			targetClickableAreaBlock.trigger(activity);
		}
	}

	/**
	 * Scans the active deck's slides, blocks and items in order and returns the first matching
	 * clickable area. It returns null when there is no active deck or no slide list; triggerId
	 * must be non-null because equals is called on it.
	 */
	private static ClickableAreaBlock findDeckTriggerTarget(final Vertical currentVertical, final String triggerId)
	{
		if (currentVertical.getActiveDeck() == null)
		{
			return null;
		}
		if (currentVertical.getActiveDeck().getSlideList() == null)
		{
			return null;
		}

		for (final Slide currentSlide : currentVertical.getActiveDeck().getSlideList())
		{
			for (Block currentBlock : currentSlide.getBlockList())
			{
				for (AbstractBlockItem clickableBlockItem : currentBlock.getBlockItemList())
				{
					if (ClickableAreaBlock.class.isInstance(clickableBlockItem))
					{
						final ClickableAreaBlock clickableAreaBlock = (ClickableAreaBlock) clickableBlockItem;

						if (triggerId.equals(clickableAreaBlock.getId()))
						{
							return clickableAreaBlock;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Same search over the blocks of the active tower; a null tower gives null.
	 */
	private static ClickableAreaBlock findTowerTriggerTarget(final Tower currentTower, final String triggerId)
	{
		if (currentTower == null)
		{
			return null;
		}

		for (Block currentBlock : currentTower.getBlockList())
		{
			for (AbstractBlockItem blockItem : currentBlock.getBlockItemList())
			{
				if (ClickableAreaBlock.class.isInstance(blockItem))
				{
					final ClickableAreaBlock clickableAreaBlock = (ClickableAreaBlock) blockItem;

					if (triggerId.equals(clickableAreaBlock.getId()))
					{
						return clickableAreaBlock;
					}
				}
			}
		}
		return null;
	}

}
