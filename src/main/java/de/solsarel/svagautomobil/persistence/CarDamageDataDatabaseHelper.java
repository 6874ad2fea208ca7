/*
 * Stores damage selections for two cars in the car_damage table, told apart by
 * is_insurance_holders_car being 1 or 0. The two load methods read the first matching row into a
 * new CarDamageData, turning each stored 1 into true. saveCarDamageSelection writes an item back
 * through prepared statements kept in static fields, inserting when its id is 0 and updating that
 * row otherwise. compileSQLStatements must run on an open database before any save, and close
 * releases those statements; the supply methods hand the create and drop SQL to the caller.
 */
package de.solsarel.svagautomobil.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.solsarel.svagautomobil.persistence.entity.CarDamageData;

public class CarDamageDataDatabaseHelper {
    /**
     * Flags are stored as INTEGER 1 or 0 because SQLite has no boolean type; _id as INTEGER
     * PRIMARY KEY receives the rowid on insert.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE car_damage (_id INTEGER PRIMARY KEY, is_insurance_holders_car INTEGER, is_left_back INTEGER, is_back_side INTEGER, is_right_back INTEGER, is_left_side INTEGER, is_right_side INTEGER, is_left_front INTEGER, is_front_side INTEGER, is_right_front INTEGER, is_roof INTEGER, is_bottom INTEGER, is_road_worth INTEGER, note TEXT)";
    private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS car_damage";
    private static final String INSERT_STATEMENT_SQL = "INSERT INTO car_damage (is_insurance_holders_car, is_left_back, is_back_side, is_right_back, is_left_side, is_right_side, is_left_front, is_front_side, is_right_front, is_roof, is_bottom, is_road_worth, note) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * The column order here fixes the cursor indexes in the load methods: 0 is _id, 1 to 10 the
     * damage areas, 11 is_road_worth and 12 note.
     */
    private static final String SELECT_HOLDERS_CAR_STATEMENT_SQL = "SELECT _id, is_left_back, is_back_side, is_right_back, is_left_side, is_right_side, is_left_front, is_front_side, is_right_front, is_roof, is_bottom, is_road_worth, note FROM car_damage WHERE is_insurance_holders_car=1";
    private static final String SELECT_OPPONENT_CAR_STATEMENT_SQL = "SELECT _id, is_left_back, is_back_side, is_right_back, is_left_side, is_right_side, is_left_front, is_front_side, is_right_front, is_roof, is_bottom, is_road_worth, note FROM car_damage WHERE is_insurance_holders_car=0";
    private static final String TABLE_NAME = "car_damage";
    private static final String UPDATE_STATEMENT_SQL = "UPDATE car_damage SET is_insurance_holders_car = ?, is_left_back = ?, is_back_side = ?, is_right_back = ?, is_left_side = ?, is_right_side = ?, is_left_front = ?, is_front_side = ?, is_right_front = ?, is_roof = ?, is_bottom = ?, is_road_worth = ?, note = ? WHERE _id = ?";
    /**
     * Both statements are null until compileSQLStatements sets them, so a save before that throws
     * NullPointerException.
     */
    private static SQLiteStatement INSERT_STATEMENT;
    private static SQLiteStatement UPDATE_STATEMENT;

    /**
     * With no holder row the item keeps what the CarDamageData constructor set, apart from the
     * holder flag; if that leaves id at 0, a later save inserts a new row. Only the first row is
     * read when several match.
     */
    public static CarDamageData loadInsuranceHoldersCarDamage(SQLiteDatabase mDb) {
        CarDamageData item = new CarDamageData();
        item.isInsuranceHoldersCar = true;

        Cursor cursor = mDb.rawQuery(SELECT_HOLDERS_CAR_STATEMENT_SQL, null);
        if (cursor.moveToFirst()) {
            item.id = cursor.getLong(0);
            // Any stored value other than 1, including 0 or NULL, reads as false.
            item.isLeftBackSelected = cursor.getInt(1) == 1;
            item.isBackSideSelected = cursor.getInt(2) == 1;
            item.isRightBackSelected = cursor.getInt(3) == 1;
            item.isLeftSideSelected = cursor.getInt(4) == 1;
            item.isRightSideSelected = cursor.getInt(5) == 1;
            item.isLeftFrontSelected = cursor.getInt(6) == 1;
            item.isFrontSideSelected = cursor.getInt(7) == 1;
            item.isRightFrontSelected = cursor.getInt(8) == 1;
            item.isRoofSelected = cursor.getInt(9) == 1;
            item.isBottomSelected = cursor.getInt(10) == 1;
            item.isRoadWorth = cursor.getInt(11) == 1;
            item.note = cursor.getString(12);
        }
        cursor.close();

        return item;
    }

    /**
     * Same mapping as loadInsuranceHoldersCarDamage, but for the row with is_insurance_holders_car
     * = 0, so the returned item is marked as the other car.
     */
    public static CarDamageData loadOpponentCarDamage(SQLiteDatabase mDb) {
        CarDamageData item = new CarDamageData();
        item.isInsuranceHoldersCar = false;

        Cursor cursor = mDb.rawQuery(SELECT_OPPONENT_CAR_STATEMENT_SQL, null);
        if (cursor.moveToFirst()) {
            item.id = cursor.getLong(0);
            item.isLeftBackSelected = cursor.getInt(1) == 1;
            item.isBackSideSelected = cursor.getInt(2) == 1;
            item.isRightBackSelected = cursor.getInt(3) == 1;
            item.isLeftSideSelected = cursor.getInt(4) == 1;
            item.isRightSideSelected = cursor.getInt(5) == 1;
            item.isLeftFrontSelected = cursor.getInt(6) == 1;
            item.isFrontSideSelected = cursor.getInt(7) == 1;
            item.isRightFrontSelected = cursor.getInt(8) == 1;
            item.isRoofSelected = cursor.getInt(9) == 1;
            item.isBottomSelected = cursor.getInt(10) == 1;
            item.isRoadWorth = cursor.getInt(11) == 1;
            item.note = cursor.getString(12);
        }
        cursor.close();

        return item;
    }

    /**
     * An id of 0 means the item has no row yet.
     */
    public static void saveCarDamageSelection(SQLiteDatabase mDb, CarDamageData item) {
        if (item.id != 0) {
            fillUpdateStatement(item);
            UPDATE_STATEMENT.execute();
        } else {
            fillInsertStatement(item);
            // The new rowid is kept on the item, so saving the same item again updates that row
            // instead of adding a second one; executeInsert returns -1 when the insert fails.
            item.id = INSERT_STATEMENT.executeInsert();
        }
    }

    /**
     * Both statements are compiled once against mDb and reused by every later save and by close.
     */
    public static void compileSQLStatements(SQLiteDatabase mDb) {
        UPDATE_STATEMENT = mDb.compileStatement(UPDATE_STATEMENT_SQL);
        INSERT_STATEMENT = mDb.compileStatement(INSERT_STATEMENT_SQL);
    }

    /**
     * Every placeholder is bound on each save, replacing values left from the previous one.
     */
    private static void fillUpdateStatement(CarDamageData item) {
        // Parameters 1 to 12 are the holder flag and the eleven other flags as 1 or 0, 13 is note
        // and 14 is the _id in the WHERE clause, matching the placeholder order of
        // UPDATE_STATEMENT_SQL.
        UPDATE_STATEMENT.bindLong(1, item.isInsuranceHoldersCar ? 1 : 0);
        UPDATE_STATEMENT.bindLong(2, item.isLeftBackSelected ? 1 : 0);
        UPDATE_STATEMENT.bindLong(3, item.isBackSideSelected ? 1 : 0);
        UPDATE_STATEMENT.bindLong(4, item.isRightBackSelected ? 1 : 0);
        UPDATE_STATEMENT.bindLong(5, item.isLeftSideSelected ? 1 : 0);
        UPDATE_STATEMENT.bindLong(6, item.isRightSideSelected ? 1 : 0);
        UPDATE_STATEMENT.bindLong(7, item.isLeftFrontSelected ? 1 : 0);
        UPDATE_STATEMENT.bindLong(8, item.isFrontSideSelected ? 1 : 0);
        UPDATE_STATEMENT.bindLong(9, item.isRightFrontSelected ? 1 : 0);
        UPDATE_STATEMENT.bindLong(10, item.isRoofSelected ? 1 : 0);
        UPDATE_STATEMENT.bindLong(11, item.isBottomSelected ? 1 : 0);
        UPDATE_STATEMENT.bindLong(12, item.isRoadWorth ? 1 : 0);
        // bindString rejects null, so note must be set before saving; an empty string is accepted.
        UPDATE_STATEMENT.bindString(13, item.note);
        UPDATE_STATEMENT.bindLong(14, item.id);
    }

    /**
     * No _id is bound, so SQLite assigns the key and executeInsert returns it.
     */
    private static void fillInsertStatement(CarDamageData item) {
        // Parameters 1 to 12 are the flags as in the update, and 13 is note, the last placeholder
        // of INSERT_STATEMENT_SQL.
        INSERT_STATEMENT.bindLong(1, item.isInsuranceHoldersCar ? 1 : 0);
        INSERT_STATEMENT.bindLong(2, item.isLeftBackSelected ? 1 : 0);
        INSERT_STATEMENT.bindLong(3, item.isBackSideSelected ? 1 : 0);
        INSERT_STATEMENT.bindLong(4, item.isRightBackSelected ? 1 : 0);
        INSERT_STATEMENT.bindLong(5, item.isLeftSideSelected ? 1 : 0);
        INSERT_STATEMENT.bindLong(6, item.isRightSideSelected ? 1 : 0);
        INSERT_STATEMENT.bindLong(7, item.isLeftFrontSelected ? 1 : 0);
        INSERT_STATEMENT.bindLong(8, item.isFrontSideSelected ? 1 : 0);
        INSERT_STATEMENT.bindLong(9, item.isRightFrontSelected ? 1 : 0);
        INSERT_STATEMENT.bindLong(10, item.isRoofSelected ? 1 : 0);
        INSERT_STATEMENT.bindLong(11, item.isBottomSelected ? 1 : 0);
        INSERT_STATEMENT.bindLong(12, item.isRoadWorth ? 1 : 0);
        INSERT_STATEMENT.bindString(13, item.note);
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
