/*
 * Keeps push topics in the app database in step with the topics the station group offers, and
 * mirrors the enabled ones as Firebase Messaging subscriptions. init, which a new FCM token also
 * runs, reads the stored topics on an IO thread and subscribes each enabled one. getUpdates loads
 * the station group and runs updateTopics, which merges the topics, subscribes new ones,
 * unsubscribes dropped ones and replaces the stored list. Every subscription change shown here
 * goes through subscribe, which only logs when no FirebaseMessaging instance was given.
 * updateTopics is synchronized so two merges can't interleave their reads and replaces of the
 * repository.
 */
package com.calravel.messaging;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.calravel.pma.StationService;
import com.calravel.pma.app.data.db.AppDatabase;
import com.calravel.pma.feature.messaging.data.TopicRepoImpl;
import com.calravel.pma.feature.messaging.data.db.TopicEntity;
import com.calravel.pma.feature.messaging.interactor.Topic;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.rbm.PushNotificationTopic;
import com.calravel.rbm.data.Station;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Push topics: the station group offers them, the app database keeps them with the user's choice,
 * and each enabled one is subscribed on Firebase Messaging (when Firebase is set up).
 */
public class CloudMessaging {

    private static final String TAG = "CloudMessaging";

    /**
     * Empty when Firebase isn't set up; topics are then only stored.
     */
    private final Optional<FirebaseMessaging> firebaseMessaging;
    private final TopicRepoImpl topicRepo;
    private final StationService stationService;

    public CloudMessaging(Optional<FirebaseMessaging> firebaseMessaging, AppDatabase appDatabase,
                          StationService stationService, PbsPassportManager pbsPassportManager) {
        this.firebaseMessaging = firebaseMessaging;
        this.topicRepo = new TopicRepoImpl(appDatabase);
        this.stationService = stationService;
    }

    /**
     * Subscribes again to every enabled topic the database keeps.
     */
    public void init() {
        // topicRepo.getAll runs on an IO thread; a failure is only logged and subscribes nothing.
        Observable.fromCallable(topicRepo::getAll)
                .subscribeOn(Schedulers.io())
                .subscribe(this::subscribeEnabled, e -> Log.w(TAG, "init", e));
    }

    public void onFcmNewToken() {
        // Does the same work as init, again, for the new token.
        init();
    }

    /**
     * Emits once per subscription, after the station group's topics are merged into the database.
     * Errors end the stream without an item.
     */
    public Observable<TopicsUpdateResult> getUpdates() {
        // The map runs updateTopics, which makes database and Firebase calls, so the chain is
        // subscribed on IO; onErrorComplete turns a logged failure into a completion with no item.
        return stationService.getStationGroup()
                .map(group -> updateTopics(group.getStations()))
                .toObservable()
                .subscribeOn(Schedulers.io())
                .doOnError(e -> Log.w(TAG, "getUpdates", e))
                .onErrorComplete();
    }

    public void subscribe(String topic, boolean subscribe) {
        // Without Firebase, the caller's choice exists only in the database.
        if (!firebaseMessaging.isPresent()) {
            Log.i(TAG, "No Firebase Messaging: topic " + topic + " kept locally only");
            return;
        }
        if (subscribe) {
            firebaseMessaging.get().subscribeToTopic(topic);
        } else {
            firebaseMessaging.get().unsubscribeFromTopic(topic);
        }
    }

    private void subscribeEnabled(List<Topic> topics) {
        for (Topic topic : topics) {
            if (topic.getEnabled()) subscribe(topic.getName(), true);
        }
    }

    /**
     * New and hidden topics are enabled, kept ones keep the user's choice, dropped ones are
     * unsubscribed.
     */
    synchronized TopicsUpdateResult updateTopics(List<Station> stations) {
        // LinkedHashMap keeps the stored order; a name stored twice keeps the later entry.
        final Map<String, Topic> stored = new LinkedHashMap<>();
        for (Topic topic : topicRepo.getAll()) stored.put(topic.getName(), topic);

        final Map<String, Topic> offered = new LinkedHashMap<>();
        for (Station station : stations) {
            for (PushNotificationTopic t : station.getPushNotificationTopics()) {
                // Null names are skipped; a name offered by several stations keeps the first
                // station's version.
                if (t.getName() == null || offered.containsKey(t.getName())) continue;
                final Topic old = stored.get(t.getName());
                // Hidden topics are always enabled, because the user can't switch them; a new
                // topic (old == null) starts enabled; a stored one keeps its flag. The display
                // name falls back to the name, and the description falls back to an empty string.
                offered.put(t.getName(), new TopicEntity(t.getName(),
                        t.getDisplayName() != null ? t.getDisplayName() : t.getName(),
                        t.getDescription() != null ? t.getDescription() : "",
                        t.getHidden(),
                        t.getHidden() || old == null || old.getEnabled()));
            }
        }

        int visible = 0;
        boolean changed = false;
        // visible counts offered topics that aren't hidden; only topics missing from the store are
        // subscribed here, and kept enabled ones are left to init.
        for (Topic topic : offered.values()) {
            if (!topic.getHidden()) visible++;
            if (!stored.containsKey(topic.getName())) {
                // A hidden addition is subscribed but doesn't set changed, so
                // hasAddedOrRemovedTopic reflects visible topics only.
                changed |= !topic.getHidden();
                subscribe(topic.getName(), true);
            }
        }
        // Stored topics that are no longer offered are unsubscribed, whether or not they were
        // enabled.
        for (Topic topic : stored.values()) {
            if (!offered.containsKey(topic.getName())) {
                changed |= !topic.getHidden();
                subscribe(topic.getName(), false);
            }
        }
        // Replaces the whole stored list. Example: stored {a, b disabled}, offered {b, c}: c is
        // subscribed, a unsubscribed, changed is true, and the store becomes {b disabled, c
        // enabled}.
        topicRepo.replaceAll(new ArrayList<>(offered.values()));
        return new TopicsUpdateResult(visible, changed);
    }

    /**
     * The outcome of one merge: how many offered topics are visible, and whether a visible one was
     * added or removed.
     */
    public static final class TopicsUpdateResult {
        private final int visibleTopicCount;
        private final boolean addedOrRemovedTopic;

        TopicsUpdateResult(int visibleTopicCount, boolean addedOrRemovedTopic) {
            this.visibleTopicCount = visibleTopicCount;
            this.addedOrRemovedTopic = addedOrRemovedTopic;
        }

        public int getVisibleTopicCount() {
            return visibleTopicCount;
        }

        public boolean hasAddedOrRemovedTopic() {
            return addedOrRemovedTopic;
        }
    }
}
