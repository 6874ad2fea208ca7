/*
 * Keeps a lookup table from licence plate letter codes to city names in licence_number_list.
 * findCity returns the first row whose letters match exactly, getAllCityLetters lists every stored
 * code, and saveLetterAndCity inserts or updates a row through statements held in static fields.
 * compileSQLStatements must run before any save, and close releases those statements afterwards.
 */
package de.solsarel.svagautomobil.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.solsarel.svagautomobil.persistence.entity.CityLetters;

import java.util.ArrayList;
import java.util.List;

public class CityNamesDatabaseHelper {
    /**
     * SQLite gives a STRING column NUMERIC affinity, so a value that looks like a number is stored
     * as a number, while other text stays text.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE licence_number_list (_id INTEGER PRIMARY KEY, letters STRING, city STRING)";
    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS licence_number_list";
    private static final String INSERT_STATEMENT_SQL = "INSERT INTO licence_number_list (letters, city) VALUES (?, ?)";
    private static final String SELECT_ALL_STATEMENT_SQL = "SELECT  letters  FROM licence_number_list";
    /**
     * The match is exact and case-sensitive under SQLite's default BINARY collation, e.g. "m" does
     * not find a row stored as "M".
     */
    private static final String SELECT_STATEMENT_SQL = "SELECT  letters, city  FROM licence_number_list WHERE letters = ?";
    private static final String TABLE_NAME = "licence_number_list";
    private static final String UPDATE_STATEMENT_SQL = "UPDATE licence_number_list SET letters = ?, city = ? WHERE _id = ?";
    private static SQLiteStatement INSERT_STATEMENT;
    private static SQLiteStatement UPDATE_STATEMENT;

    /**
     * Never returns null; with no match the item holds only what the CityLetters constructor sets,
     * so callers check letters or city.
     */
    public static CityLetters findCity(SQLiteDatabase mDb, String licenceNumber) {
        CityLetters item = new CityLetters();

        // licenceNumber is bound as a query argument rather than joined into the SQL text.
        Cursor cursor = mDb.rawQuery(SELECT_STATEMENT_SQL, new String[]{licenceNumber});

        if (cursor.moveToFirst()) {
            item.letters = cursor.getString(0);
            item.city = cursor.getString(1);
        }

        cursor.close();

        return item;
    }

    /**
     * Returns an empty list, not null, when the table has no rows; the do-while reads the row
     * moveToFirst reached before advancing.
     */
    public static List<String> getAllCityLetters(SQLiteDatabase mDb) {
        List<String> items = new ArrayList<>();
        Cursor cursor = mDb.rawQuery(SELECT_ALL_STATEMENT_SQL, null);

        if (cursor.moveToFirst()) {
            do {
                items.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return items;
    }

    /**
     * The rowid from executeInsert is not stored, so item.id stays 0 and saving the same item
     * again inserts another row.
     */
    public static void saveLetterAndCity(SQLiteDatabase mDb, CityLetters item) {
        if (item.id != 0) {
            fillUpdateStatement(item);
            UPDATE_STATEMENT.execute();
        } else {
            fillInsertStatement(item);
            INSERT_STATEMENT.executeInsert();
        }
    }

    public static void compileSQLStatements(SQLiteDatabase mDb) {
        UPDATE_STATEMENT = mDb.compileStatement(UPDATE_STATEMENT_SQL);
        INSERT_STATEMENT = mDb.compileStatement(INSERT_STATEMENT_SQL);
    }

    /**
     * Parameter 3 is the _id of the WHERE clause; an id with no row updates nothing.
     */
    private static void fillUpdateStatement(CityLetters item) {
        UPDATE_STATEMENT.bindString(1, item.letters);
        UPDATE_STATEMENT.bindString(2, item.city);
        UPDATE_STATEMENT.bindLong(3, item.id);
    }

    private static void fillInsertStatement(CityLetters item) {
        INSERT_STATEMENT.bindString(1, item.letters);
        INSERT_STATEMENT.bindString(2, item.city);
    }

    /**
     * Call only after compileSQLStatements; saves fail after this until the statements are
     * compiled again.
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
