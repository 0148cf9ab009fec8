/*
 * Room database with a single topic table, opened by build under a fixed file name, with one
 * migration from schema 37 to 38. The migration reads an SQL script from the app assets and runs
 * it one line at a time, and callers reach the table through topicDao.
 */
package com.calravel.pma.app.data.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.annimon.stream.Stream;
import com.calravel.App;
import com.calravel.common.ktx.android.content.Assets;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.messaging.data.db.TopicDao;
import com.calravel.pma.feature.messaging.data.db.TopicEntity;

import java.io.IOException;
import java.util.regex.Pattern;

@Database(entities = {TopicEntity.class}, version = AppDatabase.VERSION)
public abstract class AppDatabase extends RoomDatabase {

    // Must equal the end version of the newest migration, which is 38 here; an existing file below
    // 37 has no migration path, and Room then refuses to open it.
    public static final int VERSION = 38;
    public static final String NAME = "radio.db";

    // Splits on LF or CRLF, so every line of the script has to hold exactly one complete
    // statement.
    static final Pattern STMT_SEPARATOR = Pattern.compile("\\r?\\n");

    private static final Migration MIGRATION_37_38 = new Migration(37, 38) {
        @Override
        public void migrate(final SupportSQLiteDatabase database) {
            try {
                final String sql = Assets.readTextFromAsset(App.ctx(), "app/db/migrate_37_38.sql");
                // execSQL runs a single statement per call, which is why the script is split
                // before execution.
                Stream.of(STMT_SEPARATOR.split(sql)).forEach(database::execSQL);
            } catch (IOException e) {
                // migrate cannot declare IOException, so the read failure is wrapped in what
                // LangUtils.error returns and thrown unchecked, which aborts the upgrade.
                throw LangUtils.error("Can't read migration sql script", e);
            }
        }
    };

    public abstract TopicDao topicDao();

    /**
     * Opens the app database, upgrading an existing one with its migrations.
     */
    public static AppDatabase build(final Context context) {
        return Room.databaseBuilder(context, AppDatabase.class, NAME)
                .addMigrations(MIGRATION_37_38)
                // the topic list reads and writes its few rows on the main thread
                .allowMainThreadQueries()
                .build();
    }

}
