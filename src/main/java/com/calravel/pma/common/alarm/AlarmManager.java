package com.calravel.pma.common.alarm;

import android.content.Context;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

/**
 * The alarms of one target (a part of the app): creates its signals and delivers them when their
 * time comes.
 */
public final class AlarmManager {

    private final Context context;
    private final String target;
    /**
     * A PublishSubject emits only to current subscribers, so a signal delivered while nobody
     * subscribes is lost. Serializing lets deliver be called from several threads without
     * overlapping emissions.
     */
    private final Subject<Signal> signals = PublishSubject.<Signal>create().toSerialized();

    /**
     * Built through AlarmManagerContext.createManager, which keeps one manager per target.
     */
    AlarmManager(Context context, String target) {
        this.context = context;
        this.target = target;
    }

    public Signal createSignal() {
        return new Signal(this);
    }

    /**
     * Emits each signal of this target when it fires.
     */
    public Observable<Signal> signals() {
        return signals;
    }

    public String getTarget() {
        return target;
    }

    Context getContext() {
        return context;
    }

    void deliver(Signal signal) {
        signals.onNext(signal);
    }
}
