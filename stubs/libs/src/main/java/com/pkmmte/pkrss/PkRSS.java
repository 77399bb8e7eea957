// Stand-in for PkRSS (not served here): the entry point that makes feed requests.
package com.pkmmte.pkrss;

import android.content.Context;

/**
 * Makes feed requests: {@code PkRSS.with(context).load(url).callback(cb).parser(p).async()}. The
 * instance that {@link #with(Context)} returns is the one given to {@link #setSingleton(PkRSS)}.
 */
public class PkRSS {
    private static PkRSS singleton;

    final Downloader downloader;

    private PkRSS(Downloader downloader) {
        this.downloader = downloader;
    }

    public static void setSingleton(PkRSS pkRSS) {
        singleton = pkRSS;
    }

    public static PkRSS with(Context context) {
        // Null until setSingleton is called; the library's with() builds a default instance
        // instead.
        return singleton;
    }

    public RequestCreator load(String url) {
        return new RequestCreator(this, url);
    }

    public static class Builder {
        private Downloader downloader;

        public Builder(Context context) {
        }

        public Builder downloader(Downloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public PkRSS build() {
            return new PkRSS(downloader);
        }
    }
}
