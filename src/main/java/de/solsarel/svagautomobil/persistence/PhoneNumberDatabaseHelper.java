/*
 * Keeps a list of labelled phone numbers, each tied to a button number, in the phone_numbers
 * table. loadPhoneNumbers turns every row into a PhoneEntity. Saves and deletes run on precompiled
 * statements stored in static fields, which compileSQLStatements must set up first. The button
 * number is written as decimal text and parsed back to an int on load.
 */
package de.solsarel.svagautomobil.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.solsarel.svagautomobil.persistence.entity.PhoneEntity;

import java.util.ArrayList;
import java.util.List;

public class PhoneNumberDatabaseHelper {

    private static final String UPDATE_STATEMENT_SQL = "UPDATE phone_numbers SET phone_label = ?, phone_number = ?, button_id = ? WHERE _id = ?";
    private static final String INSERT_STATEMENT_SQL = "INSERT INTO phone_numbers (phone_label, phone_number, button_id) VALUES (?, ?, ?)";
    private static final String SELECT_STATEMENT_SQL = "SELECT _id,phone_label, phone_number, button_id FROM phone_numbers";
    private static final String DELETE_STATEMENT_SQL = "DELETE FROM phone_numbers WHERE _id = ?";

    private static SQLiteStatement UPDATE_STATEMENT;

    private static SQLiteStatement INSERT_STATEMENT;

    private static SQLiteStatement DELETE_STATEMENT;

    private static final String TABLE_NAME = "phone_numbers";
    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
    /**
     * SQLite gives the declared type STRING NUMERIC affinity. A button_id bound as "3" still comes
     * back from getString as "3", which parseInt reads.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY, phone_label STRING, phone_number STRING, button_id STRING)";

    public static List<PhoneEntity> loadPhoneNumbers(SQLiteDatabase database) {
        final List<PhoneEntity> result = new ArrayList<PhoneEntity>(0);
        Cursor cursor = database.rawQuery(SELECT_STATEMENT_SQL, null);

        // moveToNext from the position before the first row visits every row, and an empty table
        // yields an empty list.
        while (cursor.moveToNext()) {
            final PhoneEntity phoneEntity = new PhoneEntity();
            phoneEntity.id = cursor.getLong(0);
            phoneEntity.label = cursor.getString(1);
            phoneEntity.phoneNumber = cursor.getString(2);
            // A button_id that is null or not a decimal integer makes parseInt throw
            // NumberFormatException, which ends the whole load.
            phoneEntity.button = Integer.parseInt(cursor.getString(3));
            result.add(phoneEntity);
        }
        cursor.close();

        return result;
    }

    public static void savePhoneNumber(SQLiteDatabase database, PhoneEntity phoneEntity) {
        if (phoneEntity.id != 0) {
            fillUpdateStatement(phoneEntity);
            UPDATE_STATEMENT.execute();
        } else {
            fillInsertStatement(phoneEntity);
            // The row id returned here is not written back, so the entity keeps id 0. Its stored
            // id becomes visible only through loadPhoneNumbers.
            INSERT_STATEMENT.executeInsert();
        }
    }


    public static void deletePhoneNumber(SQLiteDatabase database, PhoneEntity phoneEntity) {
        // Entities with id 0 were never stored and are skipped.
        if (phoneEntity.id != 0) {
            DELETE_STATEMENT.bindLong(1, phoneEntity.id);
            DELETE_STATEMENT.execute();
        }
    }

    public static void compileSQLStatements(SQLiteDatabase database) {
        UPDATE_STATEMENT = database.compileStatement(UPDATE_STATEMENT_SQL);
        INSERT_STATEMENT = database.compileStatement(INSERT_STATEMENT_SQL);
        DELETE_STATEMENT = database.compileStatement(DELETE_STATEMENT_SQL);
    }

    private static void fillUpdateStatement(PhoneEntity phoneEntity) {
        UPDATE_STATEMENT.bindString(1, phoneEntity.label);
        UPDATE_STATEMENT.bindString(2, phoneEntity.phoneNumber);
        // Example: button 5 is bound as the text "5", and loadPhoneNumbers parses it back to 5.
        UPDATE_STATEMENT.bindString(3, String.valueOf(phoneEntity.button));
        UPDATE_STATEMENT.bindLong(4, phoneEntity.id);
    }

    private static void fillInsertStatement(PhoneEntity phoneEntity) {
        INSERT_STATEMENT.bindString(1, phoneEntity.label);
        INSERT_STATEMENT.bindString(2, phoneEntity.phoneNumber);
        INSERT_STATEMENT.bindString(3, String.valueOf(phoneEntity.button));
    }


    public static void close() {
        UPDATE_STATEMENT.close();
        INSERT_STATEMENT.close();
        DELETE_STATEMENT.close();
    }

    public static String supplyCreateTableSQL() {
        return CREATE_TABLE_SQL;
    }

    public static String supplyDropTableSQL() {
        return DROP_TABLE_SQL;
    }
}
