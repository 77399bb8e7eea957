package com.alvavex.svenbenny.mibkit.events;

import android.net.Uri;

/**
 * An action ("add", "remove", "play", "pause", "stop"; none toggles) for the audio
 * playlist player; no uri means the item playing now.
 */
public class AudioPlaylistEvent {
    public Uri mUri;
    public String mAction;
    public boolean mLoop;
}
