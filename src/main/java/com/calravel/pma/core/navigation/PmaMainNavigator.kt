package com.calravel.pma.core.navigation

import androidx.fragment.app.FragmentActivity
import com.calravel.R

/**
 * The navigator of the main screen: fragments go into its content frame.
 */
open class PmaMainNavigator(activity: FragmentActivity) : AppNavigator(activity, R.id.content_frame)
