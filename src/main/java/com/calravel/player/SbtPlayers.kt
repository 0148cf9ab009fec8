/*
 * Entry points that create the local player, or a remote context that falls back to
 * SbtPlayerRemoteContext.Empty when CastHelper yields no cast context.
 */
package com.calravel.player

import android.content.Context
import com.calravel.player.local.SbtPlayerLocal
import com.calravel.player.remote.SbtPlayerRemoteContext
import com.calravel.player.remote.cast.CastHelper
import com.calravel.player.remote.cast.SbtPlayerCastContext

object SbtPlayers {
  fun create(context: Context): SbtPlayerLocal {
    return SbtPlayerLocal(context)
  }

  fun castOrEmpty(context: Context): SbtPlayerRemoteContext {
    return CastHelper.getCastContext(context)?.let {
        SbtPlayerCastContext(it)
    } ?: SbtPlayerRemoteContext.Empty
  }
}
