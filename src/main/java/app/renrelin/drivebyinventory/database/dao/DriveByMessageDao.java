package app.renrelin.drivebyinventory.database.dao;

import androidx.room.Dao;
import androidx.room.Query;

import app.renrelin.drivebyinventory.domain.DriveByMessage;

import java.util.List;

/**
 * Data access object for drive-by messages.
 */
@Dao
public abstract class DriveByMessageDao extends BaseDao<DriveByMessage>{

    /**
     * Retrieves up to count saved messages from the database
     * @return list of {@link DriveByMessage} from the database
     */
    @Query("SELECT * FROM table_drive_by_messages LIMIT :count")
    public abstract List<DriveByMessage> getDriveByMessages(int count);

    /**
     * Deletes all saved messages from the database
     */
    @Query("DELETE FROM table_drive_by_messages")
    public abstract void deleteAllDriveByMessages();
}
