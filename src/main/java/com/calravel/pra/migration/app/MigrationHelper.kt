package com.calravel.pra.migration.app

import android.app.Activity
import android.util.Log
import com.calravel.App
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers

object MigrationHelper {
    private const val TAG = "MigrationHelper"

    /**
     * Starts the migration of an earlier version's data when there is any; it runs in the
     * background and a failure is logged.
     */
    @JvmStatic
    fun check(activity: Activity) {
        // The application context must be the App class, or this cast throws.
        val migration = (activity.applicationContext as App).model().migration()
        // The check runs inside the action too, since isRequired opens the database file. The
        // subscription is not kept, so leaving the activity does not stop the migration.
        Completable.fromAction { if (migration.isRequired()) migration.migrate() }
            .subscribeOn(Schedulers.io())
            .subscribe({ Log.d(TAG, "data is up to date") }, { Log.e(TAG, "migration failed", it) })
    }
}
