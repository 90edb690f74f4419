/*
 * Gives the app one access point to two Room tables, one for drive-by messages and one for
 * processed drive-by messages. initialize must run once with a context before getInstance, which
 * otherwise throws with a message asking for that call. Reads call the DAOs directly on the
 * calling thread and return their lists. Most writes go to an AsyncTask that carries an action
 * string and runs the matching DAO call on a background thread, so they return before the row
 * changes. deleteDriveByMessages is the exception: it deletes on the calling thread.
 */
package app.renrelin.drivebyinventory.database;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.renrelin.drivebyinventory.database.dao.DriveByMessageDao;
import app.renrelin.drivebyinventory.database.dao.ProcessedDriveByMessageDao;
import app.renrelin.drivebyinventory.domain.DriveByMessage;
import app.renrelin.drivebyinventory.domain.ProcessedDriveByMessage;

import java.util.List;
import java.util.Objects;

public class DYRepository {

    private final ProcessedDriveByMessageDao processedDriveByMessageDao;
    private final DriveByMessageDao driveByMessageDao;

    /**
     * Set once by initialize and never cleared; getInstance reads it without locking.
     */
    private static DYRepository instance;

    private static final String TAG = DYRepository.class.toString();

    /**
     * Both task classes switch on these keys by string equality; a key a task has no case for
     * makes that task do nothing.
     */
    private static final String ACTION_ADD = "add";
    private static final String ACTION_DELETE = "delete";
    private static final String ACTION_DELETE_ALL = "delete_all";
    private static final String ACTION_UPDATE = "update";

    /**
     * Only the first call creates the instance; later calls keep it even when given a different
     * context.
     */
    public static synchronized void initialize(Context applicationContext) {
        if (applicationContext == null)
            throw new NullPointerException("Provided application context is null");

        if (instance == null) {
            instance = new DYRepository(applicationContext);
        }
    }

    public static DYRepository getInstance() {
        return Objects.requireNonNull(instance,
                "Please call initialize() before getting the instance.");
    }

    /**
     * Takes both DAOs from the database that DYDatabase.getDatabase returns for this context.
     */
    public DYRepository(Context context) {

        DYDatabase database = DYDatabase.getDatabase(context);
        processedDriveByMessageDao = database.processedDriveByMessageDao();
        driveByMessageDao = database.driveByMessageDao();
    }

    /**
     * Runs the query on the calling thread, so inserts whose background tasks have not yet run are
     * not in the list.
     */
    public List<ProcessedDriveByMessage> getAllMessages() {
        return processedDriveByMessageDao.getMessages();
    }

    /**
     * Returns at once; when the task runs, the insert replaces any existing row that has the same
     * key.
     */
    public void insertMessage(ProcessedDriveByMessage message) {
        new AsyncMessagesQuery(processedDriveByMessageDao, ACTION_ADD)
                .execute(message);
    }

    public void deleteMessage(ProcessedDriveByMessage message) {
        new AsyncMessagesQuery(processedDriveByMessageDao, ACTION_DELETE)
                .execute(message);
    }

    /**
     * limit becomes the SQL LIMIT, so 0 yields an empty list and a negative value means no upper
     * bound in SQLite.
     */
    public List<DriveByMessage> getDriveByMessages(int limit) {
        return driveByMessageDao.getDriveByMessages(limit);
    }

    public void insertDriveByMessage(DriveByMessage message) {
        new AsyncTaskForDriveByMessages(driveByMessageDao, ACTION_ADD)
                .execute(message);
    }

    /**
     * execute() is called with no arguments, which is fine because the delete-all branch never
     * reads params.
     */
    public void deleteAllDriveByMessages() {
        new AsyncTaskForDriveByMessages(driveByMessageDao, ACTION_DELETE_ALL)
                .execute();
    }

    /**
     * Each delete runs in its own DAO transaction on the calling thread, so an exception part way
     * through keeps the rows already deleted.
     */
    public void deleteDriveByMessages(List<DriveByMessage> messages) {

        for (DriveByMessage message : messages)
            driveByMessageDao.delete(message);
    }

    /**
     * Runs the one processed-message DAO action chosen at construction; as with any AsyncTask, an
     * instance can execute only once.
     */
    private static class AsyncMessagesQuery extends AsyncTask<ProcessedDriveByMessage, String, Void> {

        private final ProcessedDriveByMessageDao asyncMessagesDao;
        private final String task;

        AsyncMessagesQuery(ProcessedDriveByMessageDao dao, String func) {
            asyncMessagesDao = dao;
            task = func;
        }

        @Override
        protected Void doInBackground(final ProcessedDriveByMessage... params) {
            
            switch (task) {
                case ACTION_ADD:
                    // Only the first argument is used; calling execute with no message would throw
                    // here.
                    asyncMessagesDao.insert(params[0]);
                    Log.d(TAG, "added message");
                    break;

                case ACTION_DELETE:
                    asyncMessagesDao.delete(params[0]);
                    Log.d(TAG, "deleted message");
                    break;

                // Does not read params, so this case works with an empty argument list.
                case ACTION_DELETE_ALL:
                    asyncMessagesDao.deleteAllMessages();
                    Log.d(TAG, "deleted all messages");
                    break;

                case ACTION_UPDATE:
                    asyncMessagesDao.update(params[0]);
                    Log.d(TAG, "updated message");
                    break;
            }

            return null;
        }
    }

    /**
     * Applies the same pattern to raw drive-by messages but handles only the add and delete-all
     * keys.
     */
    private static class AsyncTaskForDriveByMessages extends AsyncTask<DriveByMessage, String, Void> {

        private final DriveByMessageDao asyncDrivebyMessagesDao;
        private final String task;

        AsyncTaskForDriveByMessages(DriveByMessageDao dao, String func) {
            asyncDrivebyMessagesDao = dao;
            task = func;
        }

        @Override
        protected Void doInBackground(DriveByMessage... params) {

            // ACTION_DELETE and ACTION_UPDATE match no case here, so the task returns without
            // touching the database.
            switch (task) {
                case ACTION_ADD:
                    asyncDrivebyMessagesDao.insert(params[0]);
                    Log.d(TAG, "added message");
                    break;

                case ACTION_DELETE_ALL:
                    asyncDrivebyMessagesDao.deleteAllDriveByMessages();
                    Log.d(TAG, "deleted all messages");
                    break;
            }

            return null;
        }
    }
}
