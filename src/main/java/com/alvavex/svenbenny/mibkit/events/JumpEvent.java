package com.alvavex.svenbenny.mibkit.events;

/**
 * Moves the reader to a vertical: by its link in mPath (a jump:// link) or, without a path, to the
 * position mVerticalPosition.
 */
public class JumpEvent {
    public String mPath;
    /**
     * Read only when mPath is absent; otherwise the link picks the vertical.
     */
    public int mVerticalPosition;
}
