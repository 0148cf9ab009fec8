package com.calravel.commons.android.app;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * A request that loads its data on a background thread and hands it to a listener on the main
 * thread.
 */
public abstract class RequestTask<T> {

    protected abstract T loadDataFromNetwork() throws Exception;

    /** Starts the request; disposing the result drops the answer. */
    public Disposable execute(RequestListener<T> listener) {
        return Single.fromCallable(this::loadDataFromNetwork)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onRequestSuccess, e -> listener.onRequestFailure(new RequestException(e)));
    }
}
