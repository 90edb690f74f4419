package app.renrelin.drivebyinventory.database.dao;

/**
 * Table names shared by the entities and their DAOs.
 */
public class Const {

    public static final String DB_TABLE_MESSAGES_PROCESSED = "table_processed_drive_by_messages";

    public static final String DB_TABLE_DRIVE_BY_MESSAGES = "table_drive_by_messages";
}
