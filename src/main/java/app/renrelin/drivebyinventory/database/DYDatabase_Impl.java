/*
 * Implements DYDatabase on top of Room: it creates, validates and drops the two message tables,
 * registers them for change tracking, and lazily creates one implementation of each DAO.
 * createOpenHelper wraps a RoomOpenHelper delegate in the platform SQLite open helper, so table
 * creation, schema checks and callback dispatch all run from that helper's lifecycle events.
 * onValidateSchema holds a full column-by-column copy of the expected schema and rejects the
 * database on the first table that differs. clearAllTables and the DAO accessors all work through
 * the same open helper and database object.
 */
package app.renrelin.drivebyinventory.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.renrelin.drivebyinventory.database.dao.DriveByMessageDao;
import app.renrelin.drivebyinventory.database.dao.DriveByMessageDao_Impl;
import app.renrelin.drivebyinventory.database.dao.ProcessedDriveByMessageDao;
import app.renrelin.drivebyinventory.database.dao.ProcessedDriveByMessageDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class DYDatabase_Impl extends DYDatabase {
  /**
   * Cached DAO instances. They are volatile so the unlocked fast path in the accessors sees a
   * fully built object.
   */
  private volatile ProcessedDriveByMessageDao _processedDriveByMessageDao;

  private volatile DriveByMessageDao _driveByMessageDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Delegate version 4 must match the @Database version in DYDatabase. RoomOpenHelper checks the
    // hash row in room_master_table against the two strings passed after the delegate; the first
    // must stay identical to the one createAllTables writes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // IF NOT EXISTS lets this run on an existing file without error. Column names, types and
        // NOT NULL flags here must stay identical to the Column entries in onValidateSchema, or
        // validation fails on the next open.
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_processed_drive_by_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `heading` REAL, `latitude` REAL, `longitude` REAL, `speed` REAL, `equipmentId` INTEGER, `locationId` INTEGER, `capturedTime` TEXT, `deviceId` TEXT, `locationType` TEXT, `rfid` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `table_drive_by_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `rfid` TEXT, `latitude` REAL, `longitude` REAL, `heading` REAL, `speed` REAL, `status` TEXT, `timestamp` INTEGER NOT NULL, `equipmentId` INTEGER, `closest_parking_spot_id` INTEGER, `closest_parking_spot_name` TEXT, `closest_parking_lot_id` INTEGER, `curr_loc_type` TEXT, `curr_loc_id` INTEGER, `curr_loc_name` TEXT, `signal_strength` INTEGER, `distance_to_closest_location` REAL)");
        // room_master_table keeps the identity hash under the fixed id 42. INSERT OR REPLACE keeps
        // a single row and overwrites any earlier hash.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ca672f9d4d786647f8e0eafa63b9dc17')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs on destructive migration: both entity tables are dropped, then each registered
        // callback gets onDestructiveMigration. room_master_table is not dropped here.
        db.execSQL("DROP TABLE IF EXISTS `table_processed_drive_by_messages`");
        db.execSQL("DROP TABLE IF EXISTS `table_drive_by_messages`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      protected void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // Forwards the creation event to each registered callback in registration order. Nothing
        // happens when no callbacks were supplied.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the opened connection and starts change tracking on it before any user callback
        // sees the database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      protected RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Expected schema of the processed-messages table. The map capacity 11 equals its column
        // count. Only id is not null and primary key (position 1); every other column is nullable
        // with no default.
        final HashMap<String, TableInfo.Column> _columnsTableProcessedDriveByMessages = new HashMap<String, TableInfo.Column>(11);
        _columnsTableProcessedDriveByMessages.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableProcessedDriveByMessages.put("heading", new TableInfo.Column("heading", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableProcessedDriveByMessages.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableProcessedDriveByMessages.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableProcessedDriveByMessages.put("speed", new TableInfo.Column("speed", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableProcessedDriveByMessages.put("equipmentId", new TableInfo.Column("equipmentId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableProcessedDriveByMessages.put("locationId", new TableInfo.Column("locationId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableProcessedDriveByMessages.put("capturedTime", new TableInfo.Column("capturedTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableProcessedDriveByMessages.put("deviceId", new TableInfo.Column("deviceId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableProcessedDriveByMessages.put("locationType", new TableInfo.Column("locationType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableProcessedDriveByMessages.put("rfid", new TableInfo.Column("rfid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableProcessedDriveByMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableProcessedDriveByMessages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableProcessedDriveByMessages = new TableInfo("table_processed_drive_by_messages", _columnsTableProcessedDriveByMessages, _foreignKeysTableProcessedDriveByMessages, _indicesTableProcessedDriveByMessages);
        // TableInfo.read inspects the table actually on disk. equals compares columns, foreign
        // keys and indices, so an added, renamed or retyped column returns a failure whose message
        // carries both the expected and the found schema.
        final TableInfo _existingTableProcessedDriveByMessages = TableInfo.read(db, "table_processed_drive_by_messages");
        if (!_infoTableProcessedDriveByMessages.equals(_existingTableProcessedDriveByMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "table_processed_drive_by_messages(app.renrelin.drivebyinventory.domain.ProcessedDriveByMessage).\n"
                  + " Expected:\n" + _infoTableProcessedDriveByMessages + "\n"
                  + " Found:\n" + _existingTableProcessedDriveByMessages);
        }
        // 17 columns. Besides id, only timestamp is NOT NULL, matching its CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsTableDriveByMessages = new HashMap<String, TableInfo.Column>(17);
        _columnsTableDriveByMessages.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("rfid", new TableInfo.Column("rfid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("heading", new TableInfo.Column("heading", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("speed", new TableInfo.Column("speed", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("equipmentId", new TableInfo.Column("equipmentId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("closest_parking_spot_id", new TableInfo.Column("closest_parking_spot_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("closest_parking_spot_name", new TableInfo.Column("closest_parking_spot_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("closest_parking_lot_id", new TableInfo.Column("closest_parking_lot_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("curr_loc_type", new TableInfo.Column("curr_loc_type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("curr_loc_id", new TableInfo.Column("curr_loc_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("curr_loc_name", new TableInfo.Column("curr_loc_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("signal_strength", new TableInfo.Column("signal_strength", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTableDriveByMessages.put("distance_to_closest_location", new TableInfo.Column("distance_to_closest_location", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTableDriveByMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTableDriveByMessages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTableDriveByMessages = new TableInfo("table_drive_by_messages", _columnsTableDriveByMessages, _foreignKeysTableDriveByMessages, _indicesTableDriveByMessages);
        final TableInfo _existingTableDriveByMessages = TableInfo.read(db, "table_drive_by_messages");
        if (!_infoTableDriveByMessages.equals(_existingTableDriveByMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "table_drive_by_messages(app.renrelin.drivebyinventory.domain.DriveByMessage).\n"
                  + " Expected:\n" + _infoTableDriveByMessages + "\n"
                  + " Found:\n" + _existingTableDriveByMessages);
        }
        // Both tables matched, so the schema is accepted.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ca672f9d4d786647f8e0eafa63b9dc17", "524710d40cd5b51b7c7c8a05670f7547");
    // Builds the real SQLite helper through the configured factory, using the name from the config
    // and the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views are mapped, so the tracker observes only the two entity tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_processed_drive_by_messages","table_drive_by_messages");
  }

  @Override
  public void clearAllTables() {
    // Deleting rows blocks on disk I/O, so the call is refused on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `table_processed_drive_by_messages`");
      _db.execSQL("DELETE FROM `table_drive_by_messages`");
      super.setTransactionSuccessful();
    } finally {
      // After the transaction ends, a full WAL checkpoint copies logged pages into the main file.
      // VACUUM then compacts it, but only when no outer transaction is still open, because SQLite
      // rejects VACUUM inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation declares, so Room can
    // check that they were supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ProcessedDriveByMessageDao.class, ProcessedDriveByMessageDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DriveByMessageDao.class, DriveByMessageDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so this set and the migration list below are empty. Version
    // changes fall to the destructive fallback set in DYDatabase.getDatabase.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return Arrays.asList();
  }

  @Override
  public ProcessedDriveByMessageDao processedDriveByMessageDao() {
    // Double-checked lazy creation: the unlocked read serves the common case, and the recheck
    // under the lock on this database keeps it to one DAO per database instance.
    if (_processedDriveByMessageDao != null) {
      return _processedDriveByMessageDao;
    } else {
      synchronized(this) {
        if(_processedDriveByMessageDao == null) {
          _processedDriveByMessageDao = new ProcessedDriveByMessageDao_Impl(this);
        }
        return _processedDriveByMessageDao;
      }
    }
  }

  @Override
  public DriveByMessageDao driveByMessageDao() {
    // Same pattern as processedDriveByMessageDao, locking on the same database object.
    if (_driveByMessageDao != null) {
      return _driveByMessageDao;
    } else {
      synchronized(this) {
        if(_driveByMessageDao == null) {
          _driveByMessageDao = new DriveByMessageDao_Impl(this);
        }
        return _driveByMessageDao;
      }
    }
  }
}
