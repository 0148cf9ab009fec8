/*
 * Declares one method per analytics event; callers obtain an implementation through
 * Provider.get().
 */
package com.calravel.pra.metrics.google

/**
 * The app's analytics events.
 */
interface Analytics {
    fun openSectionItem(params: OpenSectionItemParams)
    fun openOnDemandItem(params: OpenOnDemandItemParams)
    fun underwritingImpression(params: UnderwritingOpParams)
    fun underwritingClick(params: UnderwritingOpParams)
    fun underwritingSkip(params: UnderwritingOpParams)
    fun notificationStatus(enabled: Boolean)
    fun notificationTopicStatus(topicName: String, topicDisplayName: String, subscribed: Boolean)

    /**
     * A function interface, so a lambda that returns an Analytics can serve as the provider.
     */
    fun interface Provider {
        fun get(): Analytics
    }
}
