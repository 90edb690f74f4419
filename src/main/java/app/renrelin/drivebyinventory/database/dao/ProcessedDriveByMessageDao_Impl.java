/*
 * Stores and reads ProcessedDriveByMessage rows in table_processed_drive_by_messages through Room.
 * The constructor builds one adapter per kind of write, each pairing a fixed SQL string with a
 * bind method that copies the object's fields to numbered placeholders, binding absent values as
 * SQL NULL. Each public write method checks it is not inside a suspending transaction, then runs
 * its statement between beginTransaction, setTransactionSuccessful and endTransaction, so an
 * exception leaves the table unchanged. getMessages reads every row, resolves column positions by
 * name once, and fills one new object per row.
 */
package app.renrelin.drivebyinventory.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.renrelin.drivebyinventory.domain.ProcessedDriveByMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProcessedDriveByMessageDao_Impl extends ProcessedDriveByMessageDao {
  // Database that every adapter and statement below is bound to; all transactions in this class
  // open and close on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ProcessedDriveByMessage> __insertionAdapterOfProcessedDriveByMessage;

  private final EntityDeletionOrUpdateAdapter<ProcessedDriveByMessage> __deletionAdapterOfProcessedDriveByMessage;

  private final EntityDeletionOrUpdateAdapter<ProcessedDriveByMessage> __updateAdapterOfProcessedDriveByMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMessages;

  public ProcessedDriveByMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProcessedDriveByMessage = new EntityInsertionAdapter<ProcessedDriveByMessage>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites an existing row with the same id instead of failing. nullif(?, 0)
        // turns an id of 0 into NULL, so an object with id 0 does not store 0 as its key and
        // SQLite picks the key if id is an integer primary key, while an id of 7 is written as 7.
        return "INSERT OR REPLACE INTO `table_processed_drive_by_messages` (`id`,`heading`,`latitude`,`longitude`,`speed`,`equipmentId`,`locationId`,`capturedTime`,`deviceId`,`locationType`,`rfid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProcessedDriveByMessage value) {
        // Placeholder numbers follow the column order in createQuery; id is bound without a null
        // check, and positions 2 to 11 bind SQL NULL when the getter returns null.
        stmt.bindLong(1, value.getId());
        if (value.getHeading() == null) {
          stmt.bindNull(2);
        } else {
          // Heading is written as a double, but getMessages reads it back with getFloat.
          stmt.bindDouble(2, value.getHeading());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getLongitude());
        }
        if (value.getSpeed() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getSpeed());
        }
        if (value.getEquipmentId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getEquipmentId());
        }
        if (value.getLocationId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getLocationId());
        }
        if (value.getCapturedTime() == null) {
          stmt.bindNull(8);
        } else {
          // capturedTime is stored as the text given, with no parsing or format check.
          stmt.bindString(8, value.getCapturedTime());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDeviceId());
        }
        if (value.getLocationType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLocationType());
        }
        if (value.getRfid() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRfid());
        }
      }
    };
    this.__deletionAdapterOfProcessedDriveByMessage = new EntityDeletionOrUpdateAdapter<ProcessedDriveByMessage>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone; the other fields of the passed object play no part.
        return "DELETE FROM `table_processed_drive_by_messages` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProcessedDriveByMessage value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfProcessedDriveByMessage = new EntityDeletionOrUpdateAdapter<ProcessedDriveByMessage>(__db) {
      @Override
      public String createQuery() {
        // Sets every column, id included, on the row whose id matches; OR ABORT makes a constraint
        // violation throw, and update then lets endTransaction roll it back.
        return "UPDATE OR ABORT `table_processed_drive_by_messages` SET `id` = ?,`heading` = ?,`latitude` = ?,`longitude` = ?,`speed` = ?,`equipmentId` = ?,`locationId` = ?,`capturedTime` = ?,`deviceId` = ?,`locationType` = ?,`rfid` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProcessedDriveByMessage value) {
        stmt.bindLong(1, value.getId());
        if (value.getHeading() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindDouble(2, value.getHeading());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindDouble(3, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getLongitude());
        }
        if (value.getSpeed() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getSpeed());
        }
        if (value.getEquipmentId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getEquipmentId());
        }
        if (value.getLocationId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getLocationId());
        }
        if (value.getCapturedTime() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getCapturedTime());
        }
        if (value.getDeviceId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getDeviceId());
        }
        if (value.getLocationType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getLocationType());
        }
        if (value.getRfid() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRfid());
        }
        // Position 12 is the WHERE id and comes from the same getter as position 1, so the row's
        // id never changes; if no row has that id, nothing is written and no error is raised.
        stmt.bindLong(12, value.getId());
      }
    };
    // Compiled once, handed out by acquire and taken back by release, so repeated
    // deleteAllMessages calls reuse one statement.
    this.__preparedStmtOfDeleteAllMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM table_processed_drive_by_messages";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ProcessedDriveByMessage processedDriveByMessages) {
    // Room fails fast here if called while a suspending transaction is active, before any
    // transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
      // back.
      __insertionAdapterOfProcessedDriveByMessage.insert(processedDriveByMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ProcessedDriveByMessage processedDriveByMessages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of deleted rows is discarded, so deleting an object whose id is absent silently
      // changes nothing.
      __deletionAdapterOfProcessedDriveByMessage.handle(processedDriveByMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ProcessedDriveByMessage processedDriveByMessages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, the affected row count is discarded; a message whose id is not in the
      // table changes nothing.
      __updateAdapterOfProcessedDriveByMessage.handle(processedDriveByMessages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllMessages() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction opens and released in finally after it closes, so the shared
    // statement is returned even when executing it throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMessages.acquire();
    __db.beginTransaction();
    try {
      // Removes every row; the affected count is not returned to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllMessages.release(_stmt);
    }
  }

  @Override
  public List<ProcessedDriveByMessage> getMessages() {
    final String _sql = "SELECT * FROM table_processed_drive_by_messages";
    // The second argument 0 is the number of bind arguments; this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as returned rather than a copy, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each lookup throws if the column is absent, so a schema mismatch fails before any row is
      // mapped.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfHeading = CursorUtil.getColumnIndexOrThrow(_cursor, "heading");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfEquipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "equipmentId");
      final int _cursorIndexOfLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "locationId");
      final int _cursorIndexOfCapturedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "capturedTime");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "locationType");
      final int _cursorIndexOfRfid = CursorUtil.getColumnIndexOrThrow(_cursor, "rfid");
      // Capacity is the row count; an empty table yields an empty list, never null.
      final List<ProcessedDriveByMessage> _result = new ArrayList<ProcessedDriveByMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ProcessedDriveByMessage _item;
        _item = new ProcessedDriveByMessage();
        final int _tmpId;
        // id is read with no null check, unlike the other columns.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final Float _tmpHeading;
        // Each nullable column is tested with isNull first, so a stored NULL becomes null rather
        // than 0 or 0.0.
        if (_cursor.isNull(_cursorIndexOfHeading)) {
          _tmpHeading = null;
        } else {
          _tmpHeading = _cursor.getFloat(_cursorIndexOfHeading);
        }
        _item.setHeading(_tmpHeading);
        final Double _tmpLatitude;
        if (_cursor.isNull(_cursorIndexOfLatitude)) {
          _tmpLatitude = null;
        } else {
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        }
        _item.setLatitude(_tmpLatitude);
        final Double _tmpLongitude;
        if (_cursor.isNull(_cursorIndexOfLongitude)) {
          _tmpLongitude = null;
        } else {
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        }
        _item.setLongitude(_tmpLongitude);
        final Double _tmpSpeed;
        if (_cursor.isNull(_cursorIndexOfSpeed)) {
          _tmpSpeed = null;
        } else {
          _tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed);
        }
        _item.setSpeed(_tmpSpeed);
        final Long _tmpEquipmentId;
        if (_cursor.isNull(_cursorIndexOfEquipmentId)) {
          _tmpEquipmentId = null;
        } else {
          _tmpEquipmentId = _cursor.getLong(_cursorIndexOfEquipmentId);
        }
        _item.setEquipmentId(_tmpEquipmentId);
        final Long _tmpLocationId;
        if (_cursor.isNull(_cursorIndexOfLocationId)) {
          _tmpLocationId = null;
        } else {
          _tmpLocationId = _cursor.getLong(_cursorIndexOfLocationId);
        }
        _item.setLocationId(_tmpLocationId);
        final String _tmpCapturedTime;
        if (_cursor.isNull(_cursorIndexOfCapturedTime)) {
          _tmpCapturedTime = null;
        } else {
          _tmpCapturedTime = _cursor.getString(_cursorIndexOfCapturedTime);
        }
        _item.setCapturedTime(_tmpCapturedTime);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _item.setDeviceId(_tmpDeviceId);
        final String _tmpLocationType;
        if (_cursor.isNull(_cursorIndexOfLocationType)) {
          _tmpLocationType = null;
        } else {
          _tmpLocationType = _cursor.getString(_cursorIndexOfLocationType);
        }
        _item.setLocationType(_tmpLocationType);
        final String _tmpRfid;
        if (_cursor.isNull(_cursorIndexOfRfid)) {
          _tmpRfid = null;
        } else {
          _tmpRfid = _cursor.getString(_cursorIndexOfRfid);
        }
        _item.setRfid(_tmpRfid);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping throws: the cursor is closed and the query object goes back to
      // RoomSQLiteQuery's pool.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column here maps to a number or string without a type
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
