package com.calravel.pma.feature.tutorial.interactor

import com.calravel.App

/** Defines the logic when application showed the tutorial screen. */
object WhenTutorialWatchedUseCase {
    fun invoke() {
        App.getSettings().isFirstStart = false
        // Must match the literal checked in ShouldShowTutorialUseCase, or the tutorial reappears
        // after updates.
        App.getSettings().tutorialShownForAppVersion.set("6.2.31")
    }
}
