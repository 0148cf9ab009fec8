/*
 * Hosts the schedule grid for one station. start packs the call sign, channel id and station id
 * into the intent, and onCreate reads them back. onCreate then sets the grid holder's view as the
 * content and enables the up button.
 */
package com.calravel.pma.feature.pbs.tvss.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.calravel.App
import com.calravel.app.BaseActivity
import com.calravel.pma.feature.pbs.tvss.ui.grid.PbsScheduleGridStationLayoutHolder

class ScheduleActivity : BaseActivity() {

    private var stationId: Int = 0

    private lateinit var scheduleCallSign : String
    private lateinit var channelId: String

    /**
     * Both strings are required. A launch that bypasses start fails here with a clear message,
     * instead of failing later on an unset lateinit.
     */
    private fun retrieveArgs(starter: Intent) {

        scheduleCallSign = starter.getStringExtra(EXTRA_CALL_SIGN)
            ?: throw IllegalStateException("ScheduleActivity launched incorrectly. Use starter.")

        channelId = starter.getStringExtra(EXTRA_CHANNEL_ID)
            ?: throw IllegalStateException("ScheduleActivity launched incorrectly. Use starter.")

        // A missing station id quietly becomes 0.
        stationId = starter.getIntExtra(EXTRA_STATION_ID, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returns before reading extras if the activity is already finishing after super.onCreate.
        if (isFinishing) return

        retrieveArgs(intent)

        // The arguments must already be read, because the holder is built from them.
        val root = PbsScheduleGridStationLayoutHolder(this, scheduleCallSign, channelId, stationId, null).view
        setContentView(root)
        
        setTitle(com.calravel.R.string.pbs_schedule_tv_schedule)
        supportActionBar?.let {
            it.setDisplayShowHomeEnabled(true)
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    companion object {

        /**
         * start and retrieveArgs share these keys, so written and read names match.
         */
        private val EXTRA_CALL_SIGN = App.keys.extra("CALL_SIGN")
        private val EXTRA_CHANNEL_ID = App.keys.extra("CHANNEL_ID")
        private val EXTRA_STATION_ID = App.keys.extra("STATION_ID")

        fun start(context: Context, scheduleCallSign: String, channelId: String, stationId: Int) {

            val intent = Intent(context, ScheduleActivity::class.java)
                    .putExtra(EXTRA_CALL_SIGN, scheduleCallSign)
                    .putExtra(EXTRA_STATION_ID, stationId)
                    .putExtra(EXTRA_CHANNEL_ID, channelId)

            context.startActivity(intent)
        }
    }
}
