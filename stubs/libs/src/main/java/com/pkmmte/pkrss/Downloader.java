// Stand-in for PkRSS's Downloader (PkRSS is not served here): fetches a feed's text.
package com.pkmmte.pkrss;

import java.io.IOException;

/** Fetches the text of a feed; PkRSS runs it off the main thread. */
public abstract class Downloader {
    public abstract String execute(String url) throws IOException;
}
