package com.calravel.pma.feature.pbs.mm.assembly

import android.app.Activity

import com.calravel.pma.feature.pbs.mm.presenters.ShowPresenter
import com.calravel.pma.feature.pbs.mm.presenters.ShowScreen
import com.calravel.pma.feature.pbs.mm.ui.ShowActivity

import dagger.Module
import dagger.Provides

/**
 * Wires the show screen: the activity is its view, and each injection gets a new presenter for it.
 */
@Module
class PresentationModule {

    /**
     * Throws ClassCastException if the bound Activity is not a ShowActivity.
     */
    @Provides
    fun activity(activity: Activity): ShowActivity = activity as ShowActivity

    @Provides
    fun view(activity: ShowActivity): ShowScreen.View = activity

    /**
     * Unscoped, so each request builds a new presenter for the view.
     */
    @Provides
    fun presenter(view: ShowScreen.View): ShowScreen.Presenter = ShowPresenter(view)
}
