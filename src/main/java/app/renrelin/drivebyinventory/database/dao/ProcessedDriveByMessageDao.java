package app.renrelin.drivebyinventory.database.dao;

import androidx.room.Dao;
import androidx.room.Query;

import app.renrelin.drivebyinventory.domain.ProcessedDriveByMessage;

import java.util.List;

/**
 * Data access object for processed drive-by messages
 */
@Dao
public abstract class ProcessedDriveByMessageDao extends BaseDao<ProcessedDriveByMessage> {

    /**
     * Retrieves all saved messages from the database
     * @return list of {@link ProcessedDriveByMessage} from the database
     */
    @Query("SELECT * FROM " + Const.DB_TABLE_MESSAGES_PROCESSED)
    public abstract List<ProcessedDriveByMessage> getMessages();

    /**
     * Deletes all saved messages from the database
     */
    @Query("DELETE FROM " + Const.DB_TABLE_MESSAGES_PROCESSED)
    public abstract void deleteAllMessages();
}
