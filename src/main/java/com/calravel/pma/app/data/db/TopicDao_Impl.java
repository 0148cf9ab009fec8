package com.calravel.pma.app.data.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calravel.pma.feature.messaging.data.db.TopicEntity;

import java.lang.Class;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Room implementation of TopicDao.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TopicDao_Impl implements TopicDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TopicEntity> __insertionAdapterOfTopicEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TopicDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTopicEntity = new EntityInsertionAdapter<TopicEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `topic` (`name`,`displayName`,`description`,`hidden`,`enabled`) VALUES (?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TopicEntity entity) {
        statement.bindString(1, entity.getName());
        statement.bindString(2, entity.getDisplayName());
        statement.bindString(3, entity.getDescription());
        statement.bindLong(4, entity.getHidden() ? 1 : 0);
        statement.bindLong(5, entity.getEnabled() ? 1 : 0);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM topic";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<TopicEntity> topics) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTopicEntity.insert(topics);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<TopicEntity> getAll() {
    final String _sql = "SELECT * FROM topic ORDER BY rowid";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "hidden");
      final int _cursorIndexOfEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "enabled");
      final List<TopicEntity> _result = new ArrayList<TopicEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
        final String _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        final boolean _tmpHidden = _cursor.getInt(_cursorIndexOfHidden) != 0;
        final boolean _tmpEnabled = _cursor.getInt(_cursorIndexOfEnabled) != 0;
        _result.add(new TopicEntity(_tmpName, _tmpDisplayName, _tmpDescription, _tmpHidden, _tmpEnabled));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
