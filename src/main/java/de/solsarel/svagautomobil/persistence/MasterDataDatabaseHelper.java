/*
 * Persists a single master_data record in SQLite: owner, address, plates, consultant contact and
 * two vehicle ids. Reads use a raw query that maps the first row onto a MasterData. Writes reuse
 * two precompiled statements held in static fields, and whether the entity's id is 0 decides
 * between insert and update. compileSQLStatements must run on an open database before
 * saveMasterData or close, since both dereference those fields. The create and drop SQL are handed
 * to the caller for schema setup.
 */
package de.solsarel.svagautomobil.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.solsarel.svagautomobil.persistence.entity.MasterData;

public class MasterDataDatabaseHelper {

    /**
     * Placeholders 1 to 13 follow the column order bound by fillUpdateStatement. _id is bound last
     * as 14 because the WHERE clause comes after the SET list.
     */
    private static final String UPDATE_STATEMENT_SQL = "UPDATE master_data SET first_name = ?, last_name = ?, street = ?, city = ?, telephone = ?, license_plate_num = ?, license_plate_num_2 = ?, sv_consultant_name = ?, sv_consultant_last_name = ?, sv_consultant_email = ?, sv_consultant_telephone = ?, vehicle1_id = ?, vehicle2_id = ? WHERE _id = ?";
    /**
     * _id is left out so SQLite assigns the row id itself; as an INTEGER PRIMARY KEY, _id is an
     * alias for the rowid.
     */
    private static final String INSERT_STATEMENT_SQL = "INSERT INTO master_data (first_name, last_name, street, city, telephone, license_plate_num, license_plate_num_2, sv_consultant_name, sv_consultant_last_name, sv_consultant_email, sv_consultant_telephone, vehicle1_id, vehicle2_id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * The column positions here are the indexes loadMasterData reads, 0 for _id through 13 for
     * vehicle2_id. Reordering the list means updating every getter index.
     */
    private static final String SELECT_STATEMENT_SQL = "SELECT _id, first_name, last_name, street, city, telephone, license_plate_num, license_plate_num_2, sv_consultant_name, sv_consultant_last_name, sv_consultant_email, sv_consultant_telephone, vehicle1_id, vehicle2_id FROM master_data";
    /**
     * Shared, reused statements that stay null until compileSQLStatements runs. They are rebound
     * on every save, so each save overwrites all parameters of the previous one.
     */
    private static SQLiteStatement UPDATE_STATEMENT;
    private static SQLiteStatement INSERT_STATEMENT;
    private static final String TABLE_NAME = "master_data";
    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT, street TEXT, city TEXT, telephone TEXT, license_plate_num TEXT, license_plate_num_2 TEXT, sv_consultant_name TEXT, sv_consultant_last_name TEXT, sv_consultant_email TEXT, sv_consultant_telephone TEXT, " +
                    "vehicle1_id INTEGER, " +
                    "vehicle2_id INTEGER)";


    /**
     * Only the first row is read and any further rows are ignored. On an empty table the fresh
     * MasterData is returned untouched; if its id is still 0, a later saveMasterData inserts it
     * rather than updating.
     */
    public static MasterData loadMasterData(SQLiteDatabase database) {
        final MasterData masterData = new MasterData();
        Cursor cursor = database.rawQuery(SELECT_STATEMENT_SQL, null);
        if (cursor.moveToFirst()) {
            masterData.id = cursor.getLong(0);
            masterData.firstName = cursor.getString(1);
            masterData.lastName = cursor.getString(2);
            masterData.street = cursor.getString(3);
            masterData.city = cursor.getString(4);
            masterData.telephone = cursor.getString(5);
            masterData.licensePlateNumber = cursor.getString(6);
            masterData.licensePlateNumber2 = cursor.getString(7);
            masterData.svConsultantName = cursor.getString(8);
            masterData.svConsultantLastName = cursor.getString(9);
            masterData.svConsultantEmail = cursor.getString(10);
            masterData.svConsultantTelephone = cursor.getString(11);
            masterData.vehicle1ID = cursor.getLong(12);
            masterData.vehicle2ID = cursor.getLong(13);
        }
        // Closed whether or not a row was found, so the cursor does not outlive this call.
        cursor.close();

        return masterData;
    }

    public static void saveMasterData(SQLiteDatabase database, MasterData masterData) {
        // An id of 0 marks a record never stored; any other value is treated as the existing row
        // to overwrite.
        if (masterData.id != 0) {
            fillUpdateStatement(masterData);
            UPDATE_STATEMENT.execute();
        } else {
            fillInsertStatement(masterData);
            // Writing the new row id back means the next save of the same object takes the update
            // path instead of inserting again.
            masterData.id = INSERT_STATEMENT.executeInsert();
        }

    }

    /**
     * Must be called with an open database before saveMasterData or close. The statements are
     * bound to that database.
     */
    public static void compileSQLStatements(SQLiteDatabase database) {
        UPDATE_STATEMENT = database.compileStatement(UPDATE_STATEMENT_SQL);
        INSERT_STATEMENT = database.compileStatement(INSERT_STATEMENT_SQL);
    }

    /**
     * The string fields must be non-null, because SQLiteStatement.bindString rejects null with an
     * IllegalArgumentException.
     */
    private static void fillUpdateStatement(MasterData masterData) {
        UPDATE_STATEMENT.bindString(1, masterData.firstName);
        UPDATE_STATEMENT.bindString(2, masterData.lastName);
        UPDATE_STATEMENT.bindString(3, masterData.street);
        UPDATE_STATEMENT.bindString(4, masterData.city);
        UPDATE_STATEMENT.bindString(5, masterData.telephone);
        UPDATE_STATEMENT.bindString(6, masterData.licensePlateNumber);
        UPDATE_STATEMENT.bindString(7, masterData.licensePlateNumber2);
        UPDATE_STATEMENT.bindString(8, masterData.svConsultantName);
        UPDATE_STATEMENT.bindString(9, masterData.svConsultantLastName);
        UPDATE_STATEMENT.bindString(10, masterData.svConsultantEmail);
        UPDATE_STATEMENT.bindString(11, masterData.svConsultantTelephone);
        UPDATE_STATEMENT.bindLong(12, masterData.vehicle1ID);
        UPDATE_STATEMENT.bindLong(13, masterData.vehicle2ID);
        UPDATE_STATEMENT.bindLong(14, masterData.id);
    }

    private static void fillInsertStatement(MasterData masterData) {
        INSERT_STATEMENT.bindString(1, masterData.firstName);
        INSERT_STATEMENT.bindString(2, masterData.lastName);
        INSERT_STATEMENT.bindString(3, masterData.street);
        INSERT_STATEMENT.bindString(4, masterData.city);
        INSERT_STATEMENT.bindString(5, masterData.telephone);
        INSERT_STATEMENT.bindString(6, masterData.licensePlateNumber);
        INSERT_STATEMENT.bindString(7, masterData.licensePlateNumber2);
        INSERT_STATEMENT.bindString(8, masterData.svConsultantName);
        INSERT_STATEMENT.bindString(9, masterData.svConsultantLastName);
        INSERT_STATEMENT.bindString(10, masterData.svConsultantEmail);
        INSERT_STATEMENT.bindString(11, masterData.svConsultantTelephone);
        INSERT_STATEMENT.bindLong(12, masterData.vehicle1ID);
        INSERT_STATEMENT.bindLong(13, masterData.vehicle2ID);
    }


    /**
     * Closes both statements, but the fields stay assigned, so compileSQLStatements has to run
     * again before the next save.
     */
    public static void close() {
        UPDATE_STATEMENT.close();
        INSERT_STATEMENT.close();
    }

    public static String supplyCreateTableSQL() {
        return CREATE_TABLE_SQL;
    }

    public static String supplyDropTableSQL() {
        return DROP_TABLE_SQL;
    }
}
