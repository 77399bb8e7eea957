package com.alvavex.semblekit.utils;

import android.content.Context;

import com.pkmmte.pkrss.Downloader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches feeds for PkRSS with OkHttp 3, keeping responses in a cache folder named after the kind
 * of feed ("RSS", "CSV") under the app's cache. The text is read in the given charset, or else in
 * the one the server names (UTF-8 when it names none).
 */
public class OkHttp3Downloader extends Downloader {

    /**
     * 4 MiB for each kind of feed; OkHttp evicts older responses beyond that.
     */
    private static final long CACHE_SIZE = 4 * 1024 * 1024;

    private final OkHttpClient mClient;
    private final Charset mCharset;

    public OkHttp3Downloader(Context context, String kind) {
        this(context, kind, null);
    }

    public OkHttp3Downloader(Context context, String kind, Charset charset) {
        mClient = new OkHttpClient.Builder()
                .cache(new Cache(new File(context.getCacheDir(), kind), CACHE_SIZE))
                .build();
        mCharset = charset;
    }

    @Override
    public String execute(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response and its body on every path.
        try (Response response = mClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // A failing status throws, so an error page never reaches the parser.
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            if (mCharset != null) {
                // The given charset overrides the one the server names.
                return new String(response.body().bytes(), mCharset);
            }
            return response.body().string();
        }
    }
}
