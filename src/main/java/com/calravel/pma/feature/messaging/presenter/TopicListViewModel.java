/*
 * Exposes the notification topics and a flag for opening system settings to the UI as LiveData.
 * The constructor reads the visible topics from the interactor once, wraps each in an inner
 * TopicViewModel, and moves the "GeneralUser" topic to the front. Each row model reads its fields
 * straight from its Topic and sends toggles back through the shared interactor. The settings flag
 * is refreshed on each onResume, so this object must be registered as a lifecycle observer for it
 * to change.
 */
package com.calravel.pma.feature.messaging.presenter;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.annimon.stream.Stream;
import com.calravel.App;
import com.calravel.pma.feature.messaging.interactor.Topic;
import com.calravel.pma.feature.messaging.interactor.TopicInteractor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class TopicListViewModel
        extends ViewModel
        implements DefaultLifecycleObserver
{
    /**
     * Name of the topic that is pinned first in the list and cannot be toggled.
     */
    private static final String GENERAL_USER = "GeneralUser";

    private final TopicInteractor interactor;

    private final MutableLiveData<List<TopicViewModel>> items = new MutableLiveData<>();
    private final MutableLiveData<Boolean> openSystemSetting = new MutableLiveData<>();

    @Inject
    public TopicListViewModel(TopicInteractor interactor)
    {
        this.interactor = interactor;

        var allViewModels = createViewModels(interactor.getVisibleTopics());

        // Example: topics [A, GeneralUser, B] become [GeneralUser, A, B]; with no match, the list
        // keeps the interactor's order.
        var generalUserTopicModel = Stream.of(allViewModels)
                .filter(it -> GENERAL_USER.equals(it.topic.getName()))
                .findFirst();

        if (generalUserTopicModel.isPresent())
        {
            var model = generalUserTopicModel.get();

            var prepared = new ArrayList<TopicViewModel>(allViewModels.size());

            prepared.add(model);
            // TopicViewModel does not override equals, so this removes only the pinned instance,
            // compared by identity.
            prepared.addAll(Stream.of(allViewModels)
                    .filterNot(model::equals)
                    .toList());

            items.setValue(prepared);
        }
        else
        {
            items.setValue(allViewModels);
        }
    }

    public LiveData<List<TopicViewModel>> getTopics()
    {
        return items;
    }

    public LiveData<Boolean> getOpenSystemSetting()
    {
        return openSystemSetting;
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner)
    {
        // Queried again on each resume, so observers may get a new value every time the owner
        // resumes.
        openSystemSetting.setValue(interactor.shouldOpenSystemSetting());
    }

    private List<TopicViewModel> createViewModels(Collection<Topic> topics)
    {
        return topics.stream()
                .map(TopicViewModel::new)
                .collect(Collectors.toList());
    }

    /**
     * Inner rather than static so it can reach the enclosing interactor; it keeps only its Topic,
     * so each getter reflects the Topic's current values.
     */
    public class TopicViewModel
    {
        private final Topic topic;

        TopicViewModel(Topic topic)
        {
            this.topic = topic;
        }

        public String getTitle()
        {
            return topic.getDisplayName();
        }

        public String getDescription()
        {
            return topic.getDescription();
        }

        public boolean isSubscribed()
        {
            return topic.getEnabled();
        }

        public boolean isToggleable()
        {
            return !GENERAL_USER.equals(topic.getName());
        }

        public void toggle(boolean subscribe)
        {
            // Subscribes through the interactor, then records the topic's name, display name and
            // new state in analytics; the items LiveData is not emitted again.
            interactor.subscribe(topic, subscribe);

            App.ctx()
                    .metrics()
                    .analytics()
                    .notificationTopicStatus(topic.getName(), topic.getDisplayName(), subscribe);
        }
    }
}
