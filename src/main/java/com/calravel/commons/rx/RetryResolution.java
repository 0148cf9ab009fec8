package com.calravel.commons.rx;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

/**
 * A retryWhen handler: turns the errors into the signals that resubscribe, or into the error that
 * ends the retries.
 */
public interface RetryResolution extends Function<Observable<Throwable>, ObservableSource<?>> {
}
