/*
 * Holds a Format together with a URL string, both set once in the constructor and read only
 * through getters. equals, hashCode and toString all derive from these two fields, so instances
 * with equal format and url behave as the same key in maps and sets.
 */
package com.alvavex.semblekit.utils.ytvideo;

/**
 * Contains information about youtube video file
 */
public class YtFile {
    private Format format;
    private String url;

    public YtFile(Format format, String url) {
        this.format = format;
        this.url = url;
    }

    public Format getFormat() {
        return format;
    }

    /**
     * Does the same thing as {@link #getFormat()}.
     * @deprecated use {@link #getFormat()}
     */
    @Deprecated
    public Format getMeta() {
        return format;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        YtFile ytFile = (YtFile) o;

        // Null-safe comparison: two null formats count as equal, but null against non-null does
        // not. url is compared the same way on the next line.
        if (format != null ? !format.equals(ytFile.format) : ytFile.format != null) return false;
        return url != null ? url.equals(ytFile.url) : ytFile.url == null;
    }

    @Override
    public int hashCode() {
        int result = format != null ? format.hashCode() : 0;
        // Combines the two hashes with the usual 31 multiplier, and a null field counts as 0; with
        // both fields null the result is 31*0+0 = 0.
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "YtFile{" +
                "format=" + format +
                ", url='" + url + '\'' +
                '}';
    }
}
