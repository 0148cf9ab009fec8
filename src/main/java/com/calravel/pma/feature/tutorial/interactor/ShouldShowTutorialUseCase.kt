/*
 * Decides whether the tutorial screen should appear, from a resource switch, a version resource
 * and two stored settings.
 */
package com.calravel.pma.feature.tutorial.interactor

import com.calravel.App
import com.calravel.R

/** Defines the rules to show the tutorial screen. */
object ShouldShowTutorialUseCase {
    fun invoke(): Boolean {
        return with(App.ctx()) {
            val isTutorialAvailable = resources.getBoolean(R.bool.showTutorial)
            val currentAppVersion = resources.getString(R.string.showTutorialOnUpdate)
            val isFirstStart = App.getSettings().isFirstStart
            val tutorialShownForAppVersion = App.getSettings().tutorialShownForAppVersion.get()

            // && binds before ||: after the first start, the version resource must equal the
            // literal and differ from the stored value.
            isTutorialAvailable && (isFirstStart || currentAppVersion == "6.2.31" &&
                currentAppVersion != tutorialShownForAppVersion)
        }
    }
}
