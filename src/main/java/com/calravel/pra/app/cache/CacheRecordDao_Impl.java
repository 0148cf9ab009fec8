/*
 * Runs CacheRecordDao's three statements against the cache table. Inserts replace by key inside a
 * transaction, and expired rows are deleted through one reused prepared statement. Lookups map
 * cursor rows back to CacheRecord. Expiry instants pass through InstantConverters as epoch
 * milliseconds in both directions.
 */
package com.calravel.pra.app.cache;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.lang.Class;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.threeten.bp.Instant;

/**
 * Room implementation of CacheRecordDao; expiry instants go through InstantConverters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheRecordDao_Impl implements CacheRecordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CacheRecord> __insertionAdapterOfCacheRecord;

  // Shared so the delete statement is compiled once and reused; each call must acquire it and
  // release it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  public CacheRecordDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCacheRecord = new EntityInsertionAdapter<CacheRecord>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR REPLACE makes an insert for an existing key delete the old row and add the new one,
        // so a cached value is overwritten, not duplicated.
        return "INSERT OR REPLACE INTO `cache` (`key`,`value`,`expire_on`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final CacheRecord entity) {
        statement.bindString(1, entity.getKey());
        if (entity.getValue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getValue());
        }
        // A null expiry is bound as NULL, which deleteOlderThan never matches. Such a record stays
        // until it is replaced or the table is cleared.
        final Long _tmp = InstantConverters.toEpochMilli(entity.getExpireOn());
        if (_tmp == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp);
        }
      }
    };
    this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM cache WHERE expire_on < ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final CacheRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the written row. The transaction ends in finally, so a failed
      // insert is rolled back.
      final long _result = __insertionAdapterOfCacheRecord.insertAndReturnId(record);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteOlderThan(final Instant now) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOlderThan.acquire();
    int _argIndex = 1;
    final Long _tmp = InstantConverters.toEpochMilli(now);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    try {
      __db.beginTransaction();
      try {
        // Rows with NULL expire_on are kept, since a comparison with NULL is never true. For
        // example, now = 1000 ms deletes a row expiring at 999 but keeps one at 1000.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    } finally {
      // The statement is returned for reuse even when the delete throws.
      __preparedStmtOfDeleteOlderThan.release(_stmt);
    }
  }

  @Override
  public List<CacheRecord> findByKey(final String key) {
    final String _sql = "SELECT * FROM cache WHERE `key` = ?";
    // Runs outside a transaction. Because key is the primary key, the list holds at most one
    // record and is empty when the key is absent.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfExpireOn = CursorUtil.getColumnIndexOrThrow(_cursor, "expire_on");
      final List<CacheRecord> _result = new ArrayList<CacheRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final String _tmpValue = _cursor.isNull(_cursorIndexOfValue) ? null : _cursor.getString(_cursorIndexOfValue);
        // A NULL expire_on is read as null, not 0, so the record keeps its no-expiry meaning.
        final Long _tmp = _cursor.isNull(_cursorIndexOfExpireOn) ? null : _cursor.getLong(_cursorIndexOfExpireOn);
        final Instant _tmpExpireOn = InstantConverters.fromEpochMilli(_tmp);
        _result.add(new CacheRecord(_tmpKey, _tmpValue, _tmpExpireOn));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // InstantConverters is called through static methods, so no converter instance has to be
    // registered for this DAO.
    return Collections.emptyList();
  }
}
