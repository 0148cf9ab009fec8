/*
 * Runs the SQL of the topic table on a Room database. It reads all rows in insertion order,
 * replaces the whole table in one transaction, and updates one topic's enabled flag. The insert
 * adapter and the two shared statements are built once in the constructor and reused. Each call
 * acquires a statement, binds it and releases it afterwards. Booleans are written as 1 or 0 and
 * read back as true when nonzero.
 */
package com.calravel.pma.feature.messaging.data.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of {@link TopicDao} (the `topic` table of the app database).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TopicDao_Impl implements TopicDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TopicEntity> __insertionAdapterOfTopicEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfSetEnabled;

  public TopicDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTopicEntity = new EntityInsertionAdapter<TopicEntity>(__db) {
      @Override
      protected String createQuery() {
        // On a clash with a unique key of the table, the new row replaces the old one instead of
        // failing the insert.
        return "INSERT OR REPLACE INTO `topic` (`name`,`displayName`,`description`,`hidden`,`enabled`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, TopicEntity entity) {
        // Bind indexes start at 1 and follow the column order of the INSERT above.
        stmt.bindString(1, entity.getName());
        stmt.bindString(2, entity.getDisplayName());
        stmt.bindString(3, entity.getDescription());
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        stmt.bindLong(4, entity.getHidden() ? 1 : 0);
        stmt.bindLong(5, entity.getEnabled() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `topic`";
      }
    };
    this.__preparedStmtOfSetEnabled = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE `topic` SET `enabled` = ? WHERE `name` = ?";
      }
    };
  }

  @Override
  public List<TopicEntity> getAll() {
    // Ordering by rowid returns topics in the order they were inserted, which after a replaceAll
    // is the order of its list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `topic` ORDER BY `rowid`", 0);
    // Throws when called inside a suspending transaction, so these blocking methods cannot run
    // there.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, and a missing column throws.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      // Sized to the row count so the list does not grow while rows are added.
      final List<TopicEntity> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new TopicEntity(
            _cursor.getString(_cursorIndexOfName),
            _cursor.getString(_cursorIndexOfDisplayName),
            _cursor.getString(_cursorIndexOfDescription),
            _cursor.getInt(_cursorIndexOfHidden) != 0,
            _cursor.getInt(_cursorIndexOfEnabled) != 0));
      }
      return _result;
    } finally {
      // Runs even when reading throws, so the cursor is closed and the pooled query is returned in
      // every case.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void replaceAll(List<TopicEntity> topics) {
    __db.assertNotSuspendingTransaction();
    // The delete and the insert share one transaction. If the insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back, so the old rows survive.
    // An empty list leaves the table empty.
    __db.beginTransaction();
    try {
      final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
      try {
        _stmt.executeUpdateDelete();
      } finally {
        // Returns the statement to its shared slot so the next delete can reuse it.
        __preparedStmtOfDeleteAll.release(_stmt);
      }
      __insertionAdapterOfTopicEntity.insert(topics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setEnabled(String name, boolean enabled) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetEnabled.acquire();
    // For example, enabling "news" binds 1 to the first placeholder and "news" to the second.
    _stmt.bindLong(1, enabled ? 1 : 0);
    _stmt.bindString(2, name);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // The statement goes back to its slot even if the update or the transaction throws.
      __preparedStmtOfSetEnabled.release(_stmt);
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
