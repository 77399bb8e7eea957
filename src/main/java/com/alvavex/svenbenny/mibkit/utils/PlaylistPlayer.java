/*
 * Extends AlvavexMediaPlayer with an ordered playlist of media Uris and moves on to the next entry
 * as each one finishes. The list holds the order and the map holds each Uri's PlaylistItem;
 * append, remove and clearPlaylist change both. mCurrentItem indexes the list, with -1 meaning
 * nothing is selected. play(int) and play(Uri) pass the item's Uri and loop flag to the inherited
 * initialize. handleEvent turns an AudioPlaylistEvent into an add, remove, play, pause or stop.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.alvavex.svenbenny.mibkit.events.AudioPlaylistEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistPlayer extends AlvavexMediaPlayer {

  private static final String LOG_TAG = PlaylistPlayer.class.getSimpleName();

  /**
   * A Uri appended twice gets two list entries but only one map entry, holding the later item.
   */
  private Map<Uri, PlaylistItem> mPlaylistItems = new HashMap<Uri, PlaylistItem>();
  private List<Uri> mPlaylist = new ArrayList<Uri>();
  /**
   * -1 when nothing is selected; set back to -1 when initialize returns false or the playlist is
   * cleared with stopCurrentItem true.
   */
  private int mCurrentItem = -1;
  private Context mContext;

  public PlaylistPlayer(Context context, int streamtype) {
    super(context, streamtype);
    this.mContext = context;
  }

  public void append(PlaylistItem item) {
    MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
    // A Uri the retriever cannot open is only logged; the item is still added and its metadata is
    // read from the retriever as it stands.
    try {
      metaDataRetriever.setDataSource(mContext, item.mUri);
    } catch (IllegalArgumentException e) {
      LogUtils.e(LOG_TAG, "Unable to set data source for MediaMetaDataRetriever", e);
    } catch (SecurityException e) {
      LogUtils.e(LOG_TAG, "Unable to set data source for MediaMetaDataRetriever", e);
    }
    MediaMetaData metaData = new MediaMetaData();
    item.mMetaData = metaData;
    metaData.setData(metaDataRetriever);

    mPlaylist.add(item.mUri);
    mPlaylistItems.put(item.mUri, item);
  }

  public void append(Uri uri) {
    PlaylistItem item = new PlaylistItem();
    item.mUri = uri;
    append(item);
  }

  public void append(AudioPlaylistEvent event) {
    PlaylistItem item = new PlaylistItem();
    item.mLoop = event.mLoop;
    item.mUri = event.mUri;
    append(item);
  }

  public void clearPlaylist(boolean stopCurrentItem) {
    LogUtils.d(LOG_TAG, "clearPlaylist");
    mPlaylistItems.clear();
    mPlaylist.clear();
    // With stopCurrentItem false, playback goes on and mCurrentItem keeps its old value.
    if (stopCurrentItem) {
      stop();
      mCurrentItem = -1;
    }
  }

  public int count() {
    return mPlaylist.size();
  }

  public int getCurrentItemIndex() {
    return mCurrentItem;
  }

  public boolean hasItem(PlaylistItem item) {
    return mPlaylistItems.containsValue(item);
  }

  public boolean hasItem(Uri uri) {
    return mPlaylistItems.containsKey(uri);
  }

  @Override
  public void onCompletion() {
    // Advances only while another entry exists, with no wrap-around: with 3 entries and item 2
    // just finished, index 3 is past the end and nothing more plays.
    int index = mCurrentItem + 1;
    if (index <= mPlaylist.size() - 1) {
      this.play(index);
    }
  }

  public void play(Uri uri) {
    LogUtils.d(LOG_TAG, "play " + uri.toString());
    PlaylistItem item = mPlaylistItems.get(uri);
    if (item == null) {
      LogUtils.w(LOG_TAG, "unable to find PlaylistItem for " + uri.toString());
      return;
    }

    // indexOf finds the first occurrence, so for a duplicated Uri the first position is selected.
    this.mCurrentItem = mPlaylist.indexOf(uri);
    if (mCurrentItem < 0) {
      return;
    }

    boolean play = true;
    if (!initialize(item.mUri, item.mLoop, play)) {
      this.mCurrentItem = -1;
    }
  }

  public void play(int index) {
    LogUtils.d(LOG_TAG, "play " + index);

    // With 3 entries, the valid indices are 0 to 2.
    if (index < 0 || index >= mPlaylist.size()) {
      LogUtils.w(LOG_TAG, "item not within 0...Playlist.size-1 range");
      return;
    }

    PlaylistItem item = mPlaylistItems.get(mPlaylist.get(index));
    if (item == null) {
      LogUtils.w(LOG_TAG, "unable to find PlaylistItem for " + mPlaylist.get(index).toString());
      return;
    }

    this.mCurrentItem = index;
    boolean play = true;
    if (!initialize(item.mUri, item.mLoop, play)) {
      this.mCurrentItem = -1;
    }
  }

  public void playNext() {
    LogUtils.d(LOG_TAG, "playNext");
    int index = mCurrentItem + 1;
    if (index <= mPlaylist.size() - 1) {
      play(index);
    }
  }

  public void playPrevious() {
    LogUtils.d(LOG_TAG, "playPrevious");
    int index = mCurrentItem - 1;
    // From item 0, or with nothing selected (-1), there is no earlier entry, so nothing happens.
    if (index >= 0) {
      this.play(index);
    }
  }

  public void remove(int index) {
    LogUtils.d(LOG_TAG, "removeItem" + index);
    // The map entry goes first because mPlaylist.get(index) must still find the Uri; later entries
    // then shift down by one, and mCurrentItem is left as it is.
    mPlaylistItems.remove(mPlaylist.get(index));
    mPlaylist.remove(index);
  }

  public void remove(Uri uri) {
    mPlaylistItems.remove(uri);
    // remove(Object) on the list drops only the first occurrence of the Uri.
    mPlaylist.remove(uri);
  }

  public MediaMetaData getMetadata(int position) {

    MediaMetaData ret = null;

    // An out-of-range position yields null, and so does a Uri with no map entry.
    if (position < 0 || position > mPlaylist.size() - 1) {
      return ret;
    }

    PlaylistItem item = mPlaylistItems.get(mPlaylist.get(position));
    if(item != null) {
      ret = item.mMetaData;
    }

    return ret;
  }

  public void handleEvent(AudioPlaylistEvent event) {
    LogUtils.d(LOG_TAG, "got playlist event, uri: " + event.mUri + " action: " + event.mAction + " looping: " + event.mLoop);
    // check if the event targets the current media (no uri means the current one)
    boolean hasUri = false;

    // hasUri is true when the event names the Uri already loaded in the player (the inherited
    // mUri) or names no Uri at all.
    if ((this.mUri != null && this.mUri.equals(event.mUri)) || event.mUri == null) {
      hasUri = true;
    }

    // if no action is given we toggle play state
    if (event.mAction == null) {
      // With no action, a missing Uri or the loaded Uri toggles between pause and play, and any
      // other Uri is played; with neither an event Uri nor a loaded one there is nothing to
      // toggle. The chosen action is written back into the event.
      if (event.mUri == null) {
        if (this.mUri == null) {
          return;
        }
        if (isPlaying()) {
          event.mAction = "pause";
        } else {
          event.mAction = "play";
        }
      } else if (event.mUri.equals(this.mUri)) {
        if (isPlaying()) {
          event.mAction = "pause";
        } else {
          event.mAction = "play";
        }
      } else {
        event.mAction = "play";
      }
    }

    // Actions match case-insensitively, and an action that none of these branches names is
    // ignored.
    if (event.mAction.equalsIgnoreCase("add")) {
      append(event);
      LogUtils.d(LOG_TAG, "Added, playlist size is now: " + mPlaylist.size());
    } else if (event.mAction.equalsIgnoreCase("remove")) {
      if (hasUri) {
        stop();
      }
      this.remove(event.mUri);
    } else if (event.mAction.equalsIgnoreCase("play")) {
      // For the loaded media, start() resumes it; otherwise the Uri is looked up in the list, and
      // an unknown Uri gives index -1, which play(int) rejects with a warning.
      if (hasUri) {
        start();
      } else {
        int index = mPlaylist.indexOf(event.mUri);
        play(index);
      }
    } else if (event.mAction.equalsIgnoreCase("pause")) {
      if (hasUri) {
        pause();
      }
    } else if (event.mAction.equalsIgnoreCase("stop")) {
      if (hasUri) {
        stop();
      }
    }
  }
}
