/*
 * Wraps each observer in a PendingObserver that forwards a value only while its pending flag is
 * set. setValue raises the flag on every wrapper, and the first delivery clears it.
 */
package com.calravel.pma.common.androidx.lifecycle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

/**
 * LiveData for one-off events: each value set is delivered once, to the observers registered
 * when it is set, and not again to an observer that comes later or after a configuration change.
 */
public class LiveEvent<T> extends MutableLiveData<T> {

    private final List<PendingObserver<? super T>> observers = new ArrayList<>();

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
        final PendingObserver<? super T> wrapper = new PendingObserver<>(observer);
        observers.add(wrapper);
        super.observe(owner, wrapper);
    }

    @MainThread
    @Override
    public void removeObserver(@NonNull Observer<? super T> observer) {
        for (PendingObserver<? super T> wrapper : observers) {
            // Matches either the wrapper itself, which LiveData passes back when an owner is
            // destroyed, or the wrapped observer. Returning right after the removal ends the loop
            // before the changed list is iterated again.
            if (wrapper == observer || wrapper.observer == observer) {
                observers.remove(wrapper);
                super.removeObserver(wrapper);
                return;
            }
        }
        // Observers not wrapped here, such as observeForever ones, go to LiveData unchanged.
        super.removeObserver(observer);
    }

    @MainThread
    @Override
    public void setValue(T value) {
        for (PendingObserver<? super T> wrapper : observers) {
            // Inactive observers keep the raised flag and get the latest value once when they
            // become active.
            wrapper.pending = true;
        }
        super.setValue(value);
    }

    private static final class PendingObserver<T> implements Observer<T> {
        final Observer<T> observer;
        boolean pending;

        PendingObserver(Observer<T> observer) {
            this.observer = observer;
        }

        @Override
        public void onChanged(T value) {
            if (pending) {
                pending = false;
                observer.onChanged(value);
            }
        }
    }
}
