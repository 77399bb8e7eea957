/*
 * Helpers that make RxJava 1 observables subscribe on the io scheduler and deliver on the Android
 * main thread, plus a transformer that resubscribes a failing source after a fixed delay up to a
 * set number of tries.
 */
package com.alvavex.svenbenny.applib.util;

import android.util.Pair;

import app.crypto.TextHelper;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class RxUtils {
    public RxUtils() {
    }

    private static Observable subscribeOnIoObserveOnMain(Observable observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns a shared instance cast to a Transformer, so one object serves every element type T.
     */
    public static <T> Observable.Transformer<T, T> applySchedulers() {
        return (Observable.Transformer) TextHelper.INSTANCE;
    }

    /**
     * The shared transformer's work: subscribed on the io scheduler, observed on the main thread.
     */
    public static Observable transform(Observable observable) {
        return subscribeOnIoObserveOnMain(observable);
    }

    public static Observable applySchedulersTo(Observable observable) {
        return subscribeOnIoObserveOnMain(observable);
    }

    /**
     * Errors are numbered from 1 by zipping with a range, and the error whose number equals
     * maxTries ends the stream. With maxTries 3 and 5 seconds: error 1 waits 5s and resubscribes,
     * error 2 does the same, and error 3 is passed on, giving 3 attempts in all.
     */
    public static <T> Observable.Transformer<T, T> retryWithLinearDelay(int maxTries, final int retryIntervalSeconds) {
        return (observable) -> {
            return observable.retryWhen((attempts) -> {
                return attempts.zipWith(Observable.range(1, maxTries + 2), new Func2<Throwable, Integer, Pair<Throwable, Integer>>() {
                    public Pair<Throwable, Integer> call(Throwable e, Integer integer) {
                        return new Pair(e, integer);
                    }
                }).flatMap((p) -> {
                    // A timer emission makes retryWhen resubscribe to the source, so the delay
                    // stays the same between tries.
                    return ((Integer)p.second).intValue() == maxTries ? Observable.error((Throwable)p.first) : Observable.timer((long)retryIntervalSeconds, TimeUnit.SECONDS);
                });
            });
        };
    }
}
