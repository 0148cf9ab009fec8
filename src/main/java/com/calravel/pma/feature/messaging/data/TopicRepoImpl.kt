/*
 * Keeps topics in the app database through its topic DAO, turning each Topic into a TopicEntity
 * row on the way in and handing rows back as Topics.
 */
package com.calravel.pma.feature.messaging.data

import com.calravel.pma.app.data.db.AppDatabase
import com.calravel.pma.feature.messaging.data.db.TopicDao
import com.calravel.pma.feature.messaging.data.db.TopicEntity
import com.calravel.pma.feature.messaging.interactor.Topic
import com.calravel.pma.feature.messaging.interactor.TopicRepo
import javax.inject.Inject

/**
 * Topics kept in the app database (table `topic`).
 */
class TopicRepoImpl @Inject constructor(appDatabase: AppDatabase) : TopicRepo {

    private val dao: TopicDao = appDatabase.topicDao()

    /**
     * The DAO's TopicEntity list is returned as it is, so TopicEntity must itself be a Topic.
     */
    override fun getAll(): List<Topic> = dao.getAll()

    override fun replaceAll(topics: List<Topic>) {
        // The input is copied into entities because the DAO stores only TopicEntity, whatever
        // Topic implementation the caller passed.
        dao.replaceAll(topics.map {
            TopicEntity(it.name, it.displayName, it.description, it.hidden, it.enabled)
        })
    }

    override fun setEnabled(name: String, enabled: Boolean) {
        // A name with no row changes nothing and raises no error.
        dao.setEnabled(name, enabled)
    }
}
