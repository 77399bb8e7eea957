/*
 * Mutable holder for the progress and outcome of one decompression job. It carries an entry count,
 * progress, start and done flags, the source and target paths, a result flag and a source type,
 * all as public fields that senders set directly.
 */
package com.alvavex.svenbenny.mibkit.events;

public class DecompressEvent {
    public int mNumOfEntries = 0;
    public int mProgress = 0;
    public boolean isStarted = false;
    public boolean isDone = false;
    public String mDecompressPath = null;
    public String mMIBPath = null;
    public boolean result = false;
    public String mSourceType = null;

    /**
     * Prints every field except mSourceType; only mMIBPath is wrapped in single quotes.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DecompressEvent{");
        sb.append("mNumOfEntries=").append(mNumOfEntries);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", isStarted=").append(isStarted);
        sb.append(", isDone=").append(isDone);
        sb.append(", mDecompressPath=").append(mDecompressPath);
        sb.append(", mMIBPath='").append(mMIBPath).append('\'');
        sb.append(", result=").append(result);
        sb.append('}');
        return sb.toString();
    }
}
