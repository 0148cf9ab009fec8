package com.calravel.pma.feature.tutorial.interactor

import com.calravel.App

/** Defines the logic when application showed the tutorial screen. */
object WhenTutorialWatchedUseCase {
    fun invoke() {
        App.settings.isFirstStart = false
        // Must match the literal checked in ShouldShowTutorialUseCase, or the tutorial reappears
        // after updates.
        App.settings.tutorialShownForAppVersion.set("6.2.31")
    }
}
