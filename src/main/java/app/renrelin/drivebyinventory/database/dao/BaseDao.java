package app.renrelin.drivebyinventory.database.dao;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Update;

/**
 * Methods common to all DAOs
 * @param <T> Class of the object being captured by the DAO
 */
abstract class BaseDao<T> {

    /**
     * Insert object into DB, replacing an existing object with the same key
     *
     * @param object new object
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(T object);

    /**
     * Delete object from DB
     *
     * @param object object to be deleted
     */
    @Delete
    public abstract void delete(T object);
    
    /**
     * Update object in DB
     * Aborts on a constraint conflict
     *  
     * @param object updated object
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    public abstract void update(T object);
    
}
