/*
 * Maps each topic update from cloud messaging to a yes or no decision on whether to tell the user
 * about topic changes. A stored settings flag makes the first evaluated update follow a different
 * rule from all later ones.
 */
package com.calravel.pma.feature.main.interactor;

import com.calravel.configuration.SettingsProvider;
import com.calravel.messaging.CloudMessaging;

import io.reactivex.rxjava3.core.Observable;

import javax.inject.Inject;

public class InformUserAboutTopicChangesUseCase {

    private final CloudMessaging cloudMessaging;
    private final SettingsProvider settingsProvider;

    @Inject public InformUserAboutTopicChangesUseCase(CloudMessaging cloudMessaging, SettingsProvider settingsProvider) {
        this.cloudMessaging = cloudMessaging;
        this.settingsProvider = settingsProvider;
    }

    public Observable<Boolean> execute() {
        return cloudMessaging
            .getUpdates()
            .map(this::decideIfNeedToNotifyUser);
    }

    private boolean decideIfNeedToNotifyUser(CloudMessaging.TopicsUpdateResult topicsUpdateResult) {
        // The first-run check runs before either branch and sets the stored flag, so only one
        // update ever takes the visible-count path. For example, a first update with 3 visible
        // topics gives true and one with 1 gives false. After that, only added or removed topics
        // count.
        return ensureThisIsFirstRunOfFeature()
            ? topicsUpdateResult.getVisibleTopicCount() > 1
            : topicsUpdateResult.hasAddedOrRemovedTopic();
    }

    private boolean ensureThisIsFirstRunOfFeature() {
        boolean fcmTopicNotificationUsed = settingsProvider.isFcmTopicNotificationUsed();
        boolean isFirstRun = !fcmTopicNotificationUsed;
        if (!fcmTopicNotificationUsed) {
            settingsProvider.setFcmTopicNotificationUsed(true);
        }
        return isFirstRun;
    }
}
