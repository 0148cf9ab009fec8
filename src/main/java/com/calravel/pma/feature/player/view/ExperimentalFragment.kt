/*
 * Lets the user choose the live player implementation with a three-button toggle group kept in
 * step with ExperimentalViewModel. The view model's current type is shown by checking its button.
 * A user check is turned back into a LivePlayerFactoryType and sent to selectPlayer.
 */
package com.calravel.pma.feature.player.view

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.google.android.material.button.MaterialButtonToggleGroup
import com.calravel.R
import com.calravel.commons.extension.androidx.viewbinding.viewBinding
import com.calravel.databinding.FragmentPlayerExperimentalBinding
import com.calravel.pma.feature.player.entity.LivePlayerFactoryType
import com.calravel.pma.feature.player.presenter.ExperimentalViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class ExperimentalFragment : Hilt_ExperimentalFragment(R.layout.fragment_player_experimental) {

    private val vm: ExperimentalViewModel by viewModels()
    private val vb: FragmentPlayerExperimentalBinding by viewBinding(FragmentPlayerExperimentalBinding::bind)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A check made here also reaches the listener below, which then passes the already current
        // type to selectPlayer.
        vm.currentPlayerType.observe(viewLifecycleOwner) { playerType ->
            vb.toggleButtonGroup.checkButton(getCheckBtnId(playerType))
        }
        vb.toggleButtonGroup.addOnButtonCheckedListener { _, checkedId, isChecked ->
            if(isChecked) vm.selectPlayer(getPlayerType(checkedId))
        }
    }

    private fun getCheckBtnId(pt: LivePlayerFactoryType) =
        when(pt) {
            LivePlayerFactoryType.EXO -> R.id.exo_player
            LivePlayerFactoryType.SBT -> R.id.sbt_player
            LivePlayerFactoryType.SBT_TWEAKED -> R.id.sbt_player_tweaked
        }

    /**
     * Every button in the group must be mapped here, because a check on any other id throws
     * IllegalArgumentException.
     */
    private fun getPlayerType(viewId: Int): LivePlayerFactoryType =
        when (viewId) {
            R.id.exo_player -> LivePlayerFactoryType.EXO
            R.id.sbt_player -> LivePlayerFactoryType.SBT
            R.id.sbt_player_tweaked -> LivePlayerFactoryType.SBT_TWEAKED
            else -> throw IllegalArgumentException("Unknown view ID")
        }

    private fun MaterialButtonToggleGroup.checkButton(id: Int) {
        // Zero is not a valid view id, so it is skipped rather than passed to check.
        if(id != 0) {
            check(id)
        }
    }
}
