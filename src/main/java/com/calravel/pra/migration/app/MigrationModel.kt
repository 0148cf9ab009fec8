package com.calravel.pra.migration.app

import android.database.sqlite.SQLiteDatabase
import com.calravel.App
import com.calravel.pma.app.data.db.AppDatabase
import com.calravel.pra.migration.Migration

/**
 * The app database of an earlier version (before [AppDatabase.VERSION]) is upgraded by opening it
 * once, which runs its Room migrations.
 */
class MigrationModel : Migration.Model {

    override fun isRequired(): Boolean {
        val file = App.ctx().getDatabasePath(AppDatabase.NAME)
        // No database file means a fresh install with nothing to migrate.
        if (!file.exists()) {
            return false
        }
        // Opened read-only, so the check neither creates nor changes the file. The database is
        // closed after its version is read. A version at or above the current one needs no
        // migration.
        val version = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { it.version }
        return version < AppDatabase.VERSION
    }

    override fun migrate() {
        val database = AppDatabase.build(App.ctx())
        try {
            // Asking for the writable database opens it, which runs the Room migrations.
            database.openHelper.writableDatabase
        } finally {
            // The database is closed even when a migration throws. The exception still reaches the
            // caller.
            database.close()
        }
    }
}
