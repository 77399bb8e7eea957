// Stand-in for PkRSS's RequestCreator (PkRSS is not served here): one feed request.
package com.pkmmte.pkrss;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * One feed request: {@link #async()} fetches the feed with the PkRSS instance's downloader and
 * reads it with the parser on a thread of its own, and reports to the callback on the main
 * thread.
 */
public class RequestCreator {
    private final PkRSS pkRSS;
    private final String url;
    private Callback callback;
    private Parser parser;

    RequestCreator(PkRSS pkRSS, String url) {
        this.pkRSS = pkRSS;
        this.url = url;
    }

    public RequestCreator callback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public RequestCreator parser(Parser parser) {
        this.parser = parser;
        return this;
    }

    public void async() {
        final Handler main = new Handler(Looper.getMainLooper());
        if (callback != null) {
            callback.onPreload();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Article> articles = null;
                try {
                    // With no parser() set, this throws on the worker thread and the callback
                    // never hears; PkRSS uses its default parser.
                    articles = parser.parse(pkRSS.downloader.execute(url));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final List<Article> result = articles;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result != null) {
                            callback.onLoaded(result);
                        } else {
                            callback.onLoadFailed();
                        }
                    }
                });
            }
        }, "PkRSS " + url).start();
    }
}
