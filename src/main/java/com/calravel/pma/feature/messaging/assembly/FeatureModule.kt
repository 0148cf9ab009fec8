/*
 * Dagger module that binds TopicRepo to TopicRepoImpl, so anything asking for TopicRepo gets the
 * database-backed repository.
 */
package com.calravel.pma.feature.messaging.assembly

import com.calravel.pma.feature.messaging.data.TopicRepoImpl
import com.calravel.pma.feature.messaging.interactor.TopicRepo
import dagger.Binds
import dagger.Module

@Module
interface FeatureModule {

    @Binds
    fun topicRepo(impl: TopicRepoImpl): TopicRepo
}
