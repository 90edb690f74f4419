/*
 * Declares the Room database holding the processed and raw drive-by message tables at schema
 * version 4, with one DAO accessor for each. getDatabase lazily builds one shared instance named
 * dy_database. Destructive fallback is set and no migrations are supplied, so a version change
 * drops the tables and their rows.
 */
package app.renrelin.drivebyinventory.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.renrelin.drivebyinventory.database.dao.DriveByMessageDao;
import app.renrelin.drivebyinventory.database.dao.ProcessedDriveByMessageDao;
import app.renrelin.drivebyinventory.domain.DriveByMessage;
import app.renrelin.drivebyinventory.domain.ProcessedDriveByMessage;

@Database(entities = {ProcessedDriveByMessage.class, DriveByMessage.class}, version = 4)
public abstract class DYDatabase extends RoomDatabase {

    private static volatile DYDatabase INSTANCE;

    public abstract ProcessedDriveByMessageDao processedDriveByMessageDao();

    public abstract DriveByMessageDao driveByMessageDao();

    static DYDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (DYDatabase.class) {
                // Rechecked under the lock so two racing threads that both saw null still build
                // only one database.
                if (INSTANCE == null) {
                    INSTANCE = Room
                        .databaseBuilder(context.getApplicationContext(),
                            DYDatabase.class, "dy_database")
                        .fallbackToDestructiveMigration()
                        .build();
                }
            }
        }
        return INSTANCE;
    }
}
