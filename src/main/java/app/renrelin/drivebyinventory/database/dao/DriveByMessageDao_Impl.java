/*
 * Implements the drive-by message DAO with hand-bound SQLite statements against
 * table_drive_by_messages. The constructor builds four reusable statement holders:
 * insert-or-replace, delete by id, update-or-abort and delete-all. Their bind methods copy each
 * entity field into a numbered placeholder and write NULL for absent boxed values. Every write
 * wraps one statement in a transaction that is marked successful only after the statement returns,
 * so an exception rolls it back. The query binds the row limit, maps each cursor row back onto a
 * new DriveByMessage through its setters, and always closes the cursor and releases the query.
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

import app.renrelin.drivebyinventory.domain.DriveByMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DriveByMessageDao_Impl extends DriveByMessageDao {
  // The database every statement and transaction in this class runs against.
  private final RoomDatabase __db;

  // Holds the prepared INSERT OR REPLACE statement and binds one entity into it per insert call.
  private final EntityInsertionAdapter<DriveByMessage> __insertionAdapterOfDriveByMessage;

  private final EntityDeletionOrUpdateAdapter<DriveByMessage> __deletionAdapterOfDriveByMessage;

  private final EntityDeletionOrUpdateAdapter<DriveByMessage> __updateAdapterOfDriveByMessage;

  // The delete-all statement is prepared once and reused; callers must acquire it and then release
  // it, as deleteAllDriveByMessages does.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDriveByMessages;

  public DriveByMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDriveByMessage = new EntityInsertionAdapter<DriveByMessage>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL instead of the bound id when that id is 0. A message with id 0
        // is therefore not written with key 0, while a message with id 7 replaces any row whose id
        // is 7.
        return "INSERT OR REPLACE INTO `table_drive_by_messages` (`id`,`rfid`,`latitude`,`longitude`,`heading`,`speed`,`status`,`timestamp`,`equipmentId`,`closest_parking_spot_id`,`closest_parking_spot_name`,`closest_parking_lot_id`,`curr_loc_type`,`curr_loc_id`,`curr_loc_name`,`signal_strength`,`distance_to_closest_location`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DriveByMessage value) {
        // Placeholder indexes are 1-based and must follow the column order of the INSERT text; 17
        // columns give indexes 1 to 17.
        stmt.bindLong(1, value.getId());
        // Each boxed field gets this null check because binding a null wrapper would throw on
        // unboxing; a null rfid becomes SQL NULL.
        if (value.getRfid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRfid());
        }
        if (value.getLatitude() == null) {
          stmt.bindNull(3);
        } else {
          // Latitude, longitude, heading, speed and distance are bound as doubles. A Float heading
          // is widened to double on the way in.
          stmt.bindDouble(3, value.getLatitude());
        }
        if (value.getLongitude() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindDouble(4, value.getLongitude());
        }
        if (value.getHeading() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getHeading());
        }
        if (value.getSpeed() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getSpeed());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatus());
        }
        // The timestamp has no null check because getTimestamp is unboxed to a primitive long, so
        // it is always bound.
        stmt.bindLong(8, value.getTimestamp());
        if (value.getEquipmentId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getEquipmentId());
        }
        if (value.getClosestParkingSpotId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getClosestParkingSpotId());
        }
        if (value.getClosestParkingSpotName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getClosestParkingSpotName());
        }
        if (value.getClosestParkingLotId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getClosestParkingLotId());
        }
        if (value.getCurrentLocationType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCurrentLocationType());
        }
        if (value.getCurrentLocationId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getCurrentLocationId());
        }
        if (value.getCurrentLocationName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCurrentLocationName());
        }
        if (value.getSignalStrength() == null) {
          stmt.bindNull(16);
        } else {
          // Signal strength is an Integer widened to long for bindLong; on read it is narrowed
          // back with getInt.
          stmt.bindLong(16, value.getSignalStrength());
        }
        if (value.getDistanceToClosestLocation() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.getDistanceToClosestLocation());
        }
      }
    };
    // Deletes by primary key only; the other fields of the passed message are ignored.
    this.__deletionAdapterOfDriveByMessage = new EntityDeletionOrUpdateAdapter<DriveByMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `table_drive_by_messages` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DriveByMessage value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // The update statement sets every column, then matches the old row by id in a WHERE clause.
    this.__updateAdapterOfDriveByMessage = new EntityDeletionOrUpdateAdapter<DriveByMessage>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement, and the exception rolls back
        // the transaction opened in update.
        return "UPDATE OR ABORT `table_drive_by_messages` SET `id` = ?,`rfid` = ?,`latitude` = ?,`longitude` = ?,`heading` = ?,`speed` = ?,`status` = ?,`timestamp` = ?,`equipmentId` = ?,`closest_parking_spot_id` = ?,`closest_parking_spot_name` = ?,`closest_parking_lot_id` = ?,`curr_loc_type` = ?,`curr_loc_id` = ?,`curr_loc_name` = ?,`signal_strength` = ?,`distance_to_closest_location` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DriveByMessage value) {
        // Indexes 1 to 17 follow the SET list in the same order as the INSERT binds.
        stmt.bindLong(1, value.getId());
        if (value.getRfid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRfid());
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
        if (value.getHeading() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindDouble(5, value.getHeading());
        }
        if (value.getSpeed() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindDouble(6, value.getSpeed());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getStatus());
        }
        stmt.bindLong(8, value.getTimestamp());
        if (value.getEquipmentId() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getEquipmentId());
        }
        if (value.getClosestParkingSpotId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getClosestParkingSpotId());
        }
        if (value.getClosestParkingSpotName() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getClosestParkingSpotName());
        }
        if (value.getClosestParkingLotId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getClosestParkingLotId());
        }
        if (value.getCurrentLocationType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCurrentLocationType());
        }
        if (value.getCurrentLocationId() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.getCurrentLocationId());
        }
        if (value.getCurrentLocationName() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getCurrentLocationName());
        }
        if (value.getSignalStrength() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindLong(16, value.getSignalStrength());
        }
        if (value.getDistanceToClosestLocation() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindDouble(17, value.getDistanceToClosestLocation());
        }
        // The 18th placeholder is the WHERE id. Because it uses the same id as SET, an update
        // never moves a row to a new key, and a message whose id matches no row changes nothing.
        stmt.bindLong(18, value.getId());
      }
    };
    // Needs no bindings, since the SQL has no placeholders.
    this.__preparedStmtOfDeleteAllDriveByMessages = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM table_drive_by_messages";
      }
    };
  }

  // The same pattern serves insert, delete and update: begin the transaction, run one adapter, and
  // mark it successful only if no exception occurred.
  @Override
  public void insert(final DriveByMessage object) {
    // A Room check that runs before each blocking call in this class.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDriveByMessage.insert(object);
      // Reached only when the statement returns normally; if this line is skipped, endTransaction
      // rolls the work back.
      __db.setTransactionSuccessful();
    } finally {
      // In finally, so the transaction is always closed: committed if it was marked successful,
      // otherwise rolled back.
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DriveByMessage object) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the message's id into the DELETE statement and executes it; a missing id
      // deletes nothing.
      __deletionAdapterOfDriveByMessage.handle(object);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DriveByMessage object) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDriveByMessage.handle(object);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllDriveByMessages() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction opens and released only after it
    // ends, so other callers can reuse the same prepared statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDriveByMessages.acquire();
    __db.beginTransaction();
    try {
      // Removes every row of the table in one statement.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement goes back to the pool even when the delete
      // throws.
      __preparedStmtOfDeleteAllDriveByMessages.release(_stmt);
    }
  }

  @Override
  public List<DriveByMessage> getDriveByMessages(final int count) {
    // The limit is a bound parameter rather than text joined into the SQL; a count of 3 returns at
    // most 3 rows, in no guaranteed order since there is no ORDER BY.
    final String _sql = "SELECT * FROM table_drive_by_messages LIMIT ?";
    // Borrows a query object sized for one argument; it must be released in the finally block
    // below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, count);
    __db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor, and null passes no cancellation signal, so rows
    // are read straight from the live cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, before the loop. Each lookup throws if the
      // table lacks that column, so the schema and these names must agree.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRfid = CursorUtil.getColumnIndexOrThrow(_cursor, "rfid");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfHeading = CursorUtil.getColumnIndexOrThrow(_cursor, "heading");
      final int _cursorIndexOfSpeed = CursorUtil.getColumnIndexOrThrow(_cursor, "speed");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
      final int _cursorIndexOfEquipmentId = CursorUtil.getColumnIndexOrThrow(_cursor, "equipmentId");
      final int _cursorIndexOfClosestParkingSpotId = CursorUtil.getColumnIndexOrThrow(_cursor, "closest_parking_spot_id");
      final int _cursorIndexOfClosestParkingSpotName = CursorUtil.getColumnIndexOrThrow(_cursor, "closest_parking_spot_name");
      final int _cursorIndexOfClosestParkingLotId = CursorUtil.getColumnIndexOrThrow(_cursor, "closest_parking_lot_id");
      final int _cursorIndexOfCurrentLocationType = CursorUtil.getColumnIndexOrThrow(_cursor, "curr_loc_type");
      final int _cursorIndexOfCurrentLocationId = CursorUtil.getColumnIndexOrThrow(_cursor, "curr_loc_id");
      final int _cursorIndexOfCurrentLocationName = CursorUtil.getColumnIndexOrThrow(_cursor, "curr_loc_name");
      final int _cursorIndexOfSignalStrength = CursorUtil.getColumnIndexOrThrow(_cursor, "signal_strength");
      final int _cursorIndexOfDistanceToClosestLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "distance_to_closest_location");
      // Presizes the list to the cursor's row count, so a LIMIT of 0 yields an empty list of
      // capacity 0.
      final List<DriveByMessage> _result = new ArrayList<DriveByMessage>(_cursor.getCount());
      // Builds one DriveByMessage per row, setting every field through its setter from the indexes
      // found above.
      while(_cursor.moveToNext()) {
        final DriveByMessage _item;
        _item = new DriveByMessage();
        final int _tmpId;
        // id and timestamp are read without a null check, so a NULL stored there comes back as 0
        // rather than null.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpRfid;
        if (_cursor.isNull(_cursorIndexOfRfid)) {
          _tmpRfid = null;
        } else {
          _tmpRfid = _cursor.getString(_cursorIndexOfRfid);
        }
        _item.setRfid(_tmpRfid);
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
        final Float _tmpHeading;
        if (_cursor.isNull(_cursorIndexOfHeading)) {
          _tmpHeading = null;
        } else {
          // Heading is read with getFloat, so the double written at insert time comes back at
          // float precision.
          _tmpHeading = _cursor.getFloat(_cursorIndexOfHeading);
        }
        _item.setHeading(_tmpHeading);
        final Double _tmpSpeed;
        if (_cursor.isNull(_cursorIndexOfSpeed)) {
          _tmpSpeed = null;
        } else {
          _tmpSpeed = _cursor.getDouble(_cursorIndexOfSpeed);
        }
        _item.setSpeed(_tmpSpeed);
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        _item.setStatus(_tmpStatus);
        final long _tmpTimestamp;
        _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
        _item.setTimestamp(_tmpTimestamp);
        final Long _tmpEquipmentId;
        if (_cursor.isNull(_cursorIndexOfEquipmentId)) {
          _tmpEquipmentId = null;
        } else {
          _tmpEquipmentId = _cursor.getLong(_cursorIndexOfEquipmentId);
        }
        _item.setEquipmentId(_tmpEquipmentId);
        final Long _tmpClosestParkingSpotId;
        if (_cursor.isNull(_cursorIndexOfClosestParkingSpotId)) {
          _tmpClosestParkingSpotId = null;
        } else {
          _tmpClosestParkingSpotId = _cursor.getLong(_cursorIndexOfClosestParkingSpotId);
        }
        _item.setClosestParkingSpotId(_tmpClosestParkingSpotId);
        final String _tmpClosestParkingSpotName;
        if (_cursor.isNull(_cursorIndexOfClosestParkingSpotName)) {
          _tmpClosestParkingSpotName = null;
        } else {
          _tmpClosestParkingSpotName = _cursor.getString(_cursorIndexOfClosestParkingSpotName);
        }
        _item.setClosestParkingSpotName(_tmpClosestParkingSpotName);
        final Long _tmpClosestParkingLotId;
        if (_cursor.isNull(_cursorIndexOfClosestParkingLotId)) {
          _tmpClosestParkingLotId = null;
        } else {
          _tmpClosestParkingLotId = _cursor.getLong(_cursorIndexOfClosestParkingLotId);
        }
        _item.setClosestParkingLotId(_tmpClosestParkingLotId);
        final String _tmpCurrentLocationType;
        if (_cursor.isNull(_cursorIndexOfCurrentLocationType)) {
          _tmpCurrentLocationType = null;
        } else {
          _tmpCurrentLocationType = _cursor.getString(_cursorIndexOfCurrentLocationType);
        }
        _item.setCurrentLocationType(_tmpCurrentLocationType);
        final Long _tmpCurrentLocationId;
        if (_cursor.isNull(_cursorIndexOfCurrentLocationId)) {
          _tmpCurrentLocationId = null;
        } else {
          _tmpCurrentLocationId = _cursor.getLong(_cursorIndexOfCurrentLocationId);
        }
        _item.setCurrentLocationId(_tmpCurrentLocationId);
        final String _tmpCurrentLocationName;
        if (_cursor.isNull(_cursorIndexOfCurrentLocationName)) {
          _tmpCurrentLocationName = null;
        } else {
          _tmpCurrentLocationName = _cursor.getString(_cursorIndexOfCurrentLocationName);
        }
        _item.setCurrentLocationName(_tmpCurrentLocationName);
        final Integer _tmpSignalStrength;
        if (_cursor.isNull(_cursorIndexOfSignalStrength)) {
          _tmpSignalStrength = null;
        } else {
          _tmpSignalStrength = _cursor.getInt(_cursorIndexOfSignalStrength);
        }
        _item.setSignalStrength(_tmpSignalStrength);
        // Each nullable column maps SQL NULL to a null wrapper; for example, a missing distance
        // yields null rather than 0.0.
        final Double _tmpDistanceToClosestLocation;
        if (_cursor.isNull(_cursorIndexOfDistanceToClosestLocation)) {
          _tmpDistanceToClosestLocation = null;
        } else {
          _tmpDistanceToClosestLocation = _cursor.getDouble(_cursorIndexOfDistanceToClosestLocation);
        }
        _item.setDistanceToClosestLocation(_tmpDistanceToClosestLocation);
        // Rows are appended in cursor order, so the list has the same order the query returned.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even if mapping throws, so the cursor never stays open and the pooled query is always
      // returned.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list because every column maps directly to a String, number or wrapper
  // without a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
