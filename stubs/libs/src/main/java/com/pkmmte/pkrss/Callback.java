// Stand-in for PkRSS's Callback (PkRSS is not served here): what a feed request reports.
package com.pkmmte.pkrss;

import java.util.List;

/**
 * Told of a request made with {@link RequestCreator#async()}: onPreload on the calling thread
 * before the fetch, then onLoaded or onLoadFailed on the main thread.
 */
public interface Callback {
    void onPreload();

    void onLoaded(List<Article> newArticles);

    void onLoadFailed();
}
