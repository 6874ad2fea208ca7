/*
 * Persists one insurance-claim record in the SQLite table claim_data, mapping each ClaimData field
 * to a column. compileSQLStatements must run first, because it fills the three shared static
 * statements that saveClaimData and deleteClaimData bind and execute; close releases them.
 * loadClaimData reads with a fresh raw query instead. saveClaimData chooses between UPDATE and
 * INSERT from the entity's id and writes the new row id back after an insert, so a later save
 * updates that same row.
 */
package de.solsarel.svagautomobil.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.solsarel.svagautomobil.persistence.entity.ClaimData;

public class ClaimDataDatabaseHelper {
	
	private static final String TABLE_NAME = "claim_data";

	/**
	 * _id is declared INTEGER PRIMARY KEY, so SQLite makes it an alias of the rowid; the value
	 * executeInsert returns is therefore the row's _id.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT, street TEXT, city TEXT, telephone TEXT, license_plate_num TEXT, sv_consultant_name TEXT, sv_consultant_last_name TEXT, sv_consultant_email TEXT, sv_consultant_telephone TEXT, driver_type TEXT, damage_type TEXT, accident_date TEXT, accident_location TEXT, accident_description TEXT, damage_description TEXT, photo1_path TEXT, photo2_path TEXT, photo3_path TEXT, photo4_path TEXT, photo1_thumb_path TEXT, photo2_thumb_path TEXT, photo3_thumb_path TEXT, photo4_thumb_path TEXT, opponent_first_name TEXT, opponent_last_name TEXT, opponent_street TEXT, opponent_city TEXT, opponent_phone TEXT, opponent_email TEXT)";

	private static final String DROP_TABLE_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

	/**
	 * loadClaimData reads columns by position, so the order here fixes the indexes 0 to 30 used
	 * there; reordering or inserting a column means shifting every later getString index.
	 */
	private static final String SELECT_STATEMENT_SQL = "SELECT _id, first_name, last_name, street, city, telephone, license_plate_num, sv_consultant_name, sv_consultant_last_name, sv_consultant_email, sv_consultant_telephone, driver_type, damage_type, accident_date, accident_location, accident_description, damage_description, photo1_path, photo2_path, photo3_path, photo4_path, photo1_thumb_path, photo2_thumb_path, photo3_thumb_path, photo4_thumb_path, opponent_first_name, opponent_last_name, opponent_street, opponent_city, opponent_phone, opponent_email FROM " + TABLE_NAME;

	/**
	 * The 30 placeholders are filled by position in fillInsertStatement; _id is left out so SQLite
	 * assigns it.
	 */
	private static final String INSERT_STATEMENT_SQL = "INSERT INTO " + TABLE_NAME + " (first_name, last_name, street, city, telephone, license_plate_num, sv_consultant_name, sv_consultant_last_name, sv_consultant_email, sv_consultant_telephone, driver_type, damage_type, accident_date, accident_location, accident_description, damage_description, photo1_path, photo2_path, photo3_path, photo4_path, photo1_thumb_path, photo2_thumb_path, photo3_thumb_path, photo4_thumb_path, opponent_first_name, opponent_last_name, opponent_street, opponent_city, opponent_phone, opponent_email) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Placeholders 1 to 30 follow the same column order as the insert; the 31st, in the WHERE
	 * clause, is the row id bound last in fillUpdateStatement.
	 */
	private static final String UPDATE_STATEMENT_SQL = "UPDATE " + TABLE_NAME + " SET first_name = ?, last_name = ?, street = ?, city = ?, telephone = ?, license_plate_num = ?,  sv_consultant_name = ?, sv_consultant_last_name = ?, sv_consultant_email = ?, sv_consultant_telephone = ?, driver_type = ?, damage_type = ?, accident_date = ?, accident_location = ?, accident_description = ?, damage_description = ?, photo1_path = ?, photo2_path = ?, photo3_path = ?, photo4_path = ?, photo1_thumb_path = ?, photo2_thumb_path = ?, photo3_thumb_path = ?, photo4_thumb_path = ?, opponent_first_name = ?, opponent_last_name = ?, opponent_street = ?, opponent_city = ?, opponent_phone = ?, opponent_email = ? WHERE _id = ?";

	private static final String DELETE_STATEMENT_SQL = "DELETE FROM " + TABLE_NAME + " WHERE _id = ?";

	/**
	 * Shared compiled statements, null until compileSQLStatements runs and not usable after close;
	 * any save or delete in between reuses and rebinds the same instance.
	 */
	private static SQLiteStatement UPDATE_STATEMENT;

	private static SQLiteStatement INSERT_STATEMENT;

	private static SQLiteStatement DELETE_STATEMENT;

	/**
	 * Returns the first row of the table, unordered, or, when the table is empty, a ClaimData with
	 * only the values its constructor sets. Callers can tell the two cases apart by checking
	 * whether id is still 0, which is also what saveClaimData checks. The cursor is closed on both
	 * paths.
	 */
	public static ClaimData loadClaimData(final SQLiteDatabase database) {
		ClaimData claimData = new ClaimData();
		Cursor cursor = database.rawQuery(SELECT_STATEMENT_SQL, null);
		if (cursor.moveToFirst()) {
			// Index 0 is _id; indexes 1 to 30 follow the SELECT column list, e.g. index 13 is
			// accident_date.
			claimData.id = cursor.getLong(0);
			claimData.firstName = cursor.getString(1);
			claimData.lastName = cursor.getString(2);
			claimData.street = cursor.getString(3);
			claimData.city = cursor.getString(4);
			claimData.telephone = cursor.getString(5);
			claimData.licensePlateNumber = cursor.getString(6);
			 
			claimData.svConsultantName = cursor.getString(7);
			claimData.svConsultantLastName = cursor.getString(8);
			claimData.svConsultantEmail = cursor.getString(9);
			claimData.svConsultantTelephone = cursor.getString(10);

			claimData.driverType = cursor.getString(11);
			claimData.damageType = cursor.getString(12);
			claimData.accidentDate = cursor.getString(13);
			claimData.accidentLocation = cursor.getString(14);
			claimData.accidentDescription = cursor.getString(15);
			claimData.damageDescription = cursor.getString(16);

			claimData.photo1Path = cursor.getString(17);
			claimData.photo2Path = cursor.getString(18);
			claimData.photo3Path = cursor.getString(19);
			claimData.photo4Path = cursor.getString(20);
			claimData.photo1ThumbnailPath = cursor.getString(21);
			claimData.photo2ThumbnailPath = cursor.getString(22);
			claimData.photo3ThumbnailPath = cursor.getString(23);
			claimData.photo4ThumbnailPath = cursor.getString(24);
			
			claimData.opponentName = cursor.getString(25);
			claimData.opponentLastName = cursor.getString(26);
			claimData.opponentStreet = cursor.getString(27);
			claimData.opponentCity = cursor.getString(28);
			claimData.opponentPhone = cursor.getString(29);
			claimData.opponentEmail = cursor.getString(30);
		}
		cursor.close();
		return claimData;
	}

	/**
	 * Writes the entity through the statements compiled by compileSQLStatements; the database
	 * argument is not used here. An id of 0 means the record has never been stored, so it is
	 * inserted; any other id updates the row with that _id.
	 */
	public static void saveClaimData(final SQLiteDatabase database, ClaimData updatedClaimData) {
		if (updatedClaimData.id != 0) {
			fillUpdateStatement(updatedClaimData);
			UPDATE_STATEMENT.execute();
		} else {
			fillInsertStatement(updatedClaimData);
			// Storing the returned rowid makes the next call take the update branch, e.g. the
			// first save into an empty table inserts _id 1, and a second save runs UPDATE … WHERE
			// _id = 1. On failure executeInsert returns -1, which is stored as the id.
			updatedClaimData.id = INSERT_STATEMENT.executeInsert();
		}
	}

	/**
	 * Removes the row whose _id equals the entity's id; an id of 0 marks a record never saved, so
	 * nothing is executed. The entity's own id is not reset.
	 */
	public static void deleteClaimData(final SQLiteDatabase database, ClaimData claimData) {
		if (claimData.id != 0) {
			DELETE_STATEMENT.bindLong(1, claimData.id);
			DELETE_STATEMENT.execute();
		}
	}

	/**
	 * Every placeholder is rebound on each call, so no value from an earlier save can carry over
	 * in the reused statement. bindString rejects null, so every text field must be non-null here.
	 */
	private static void fillUpdateStatement(ClaimData updatedClaimData) {
		UPDATE_STATEMENT.bindString(1, updatedClaimData.firstName);
		UPDATE_STATEMENT.bindString(2, updatedClaimData.lastName);
		UPDATE_STATEMENT.bindString(3, updatedClaimData.street);
		UPDATE_STATEMENT.bindString(4, updatedClaimData.city);
		UPDATE_STATEMENT.bindString(5, updatedClaimData.telephone);
		UPDATE_STATEMENT.bindString(6, updatedClaimData.licensePlateNumber);
		
		UPDATE_STATEMENT.bindString(7, updatedClaimData.svConsultantName);
		UPDATE_STATEMENT.bindString(8, updatedClaimData.svConsultantLastName);
		UPDATE_STATEMENT.bindString(9, updatedClaimData.svConsultantEmail);
		UPDATE_STATEMENT.bindString(10, updatedClaimData.svConsultantTelephone);

		UPDATE_STATEMENT.bindString(11, updatedClaimData.driverType);
		UPDATE_STATEMENT.bindString(12, updatedClaimData.damageType);
		UPDATE_STATEMENT.bindString(13, updatedClaimData.accidentDate);
		UPDATE_STATEMENT.bindString(14, updatedClaimData.accidentLocation);
		UPDATE_STATEMENT.bindString(15, updatedClaimData.accidentDescription);
		UPDATE_STATEMENT.bindString(16, updatedClaimData.damageDescription);

		UPDATE_STATEMENT.bindString(17, updatedClaimData.photo1Path);
		UPDATE_STATEMENT.bindString(18, updatedClaimData.photo2Path);
		UPDATE_STATEMENT.bindString(19, updatedClaimData.photo3Path);
		UPDATE_STATEMENT.bindString(20, updatedClaimData.photo4Path);
		UPDATE_STATEMENT.bindString(21, updatedClaimData.photo1ThumbnailPath);
		UPDATE_STATEMENT.bindString(22, updatedClaimData.photo2ThumbnailPath);
		UPDATE_STATEMENT.bindString(23, updatedClaimData.photo3ThumbnailPath);
		UPDATE_STATEMENT.bindString(24, updatedClaimData.photo4ThumbnailPath);
		
		UPDATE_STATEMENT.bindString(25, updatedClaimData.opponentName);
		UPDATE_STATEMENT.bindString(26, updatedClaimData.opponentLastName);
		UPDATE_STATEMENT.bindString(27, updatedClaimData.opponentStreet);
		UPDATE_STATEMENT.bindString(28, updatedClaimData.opponentCity);
		UPDATE_STATEMENT.bindString(29, updatedClaimData.opponentPhone);
		UPDATE_STATEMENT.bindString(30, updatedClaimData.opponentEmail);

		// Binds the WHERE _id placeholder; if no row has this id, the update changes nothing and
		// no row is inserted.
		UPDATE_STATEMENT.bindLong(31, updatedClaimData.id);
	}

	/**
	 * Binds the same 30 fields in the same order as fillUpdateStatement but without an id, since
	 * the INSERT does not name _id. As there, bindString rejects null values.
	 */
	private static void fillInsertStatement(ClaimData insertedClaimData) {
		INSERT_STATEMENT.bindString(1, insertedClaimData.firstName);
		INSERT_STATEMENT.bindString(2, insertedClaimData.lastName);
		INSERT_STATEMENT.bindString(3, insertedClaimData.street);
		INSERT_STATEMENT.bindString(4, insertedClaimData.city);
		INSERT_STATEMENT.bindString(5, insertedClaimData.telephone);
		INSERT_STATEMENT.bindString(6, insertedClaimData.licensePlateNumber);
		
		INSERT_STATEMENT.bindString(7, insertedClaimData.svConsultantName);
		INSERT_STATEMENT.bindString(8, insertedClaimData.svConsultantLastName);
		INSERT_STATEMENT.bindString(9, insertedClaimData.svConsultantEmail);
		INSERT_STATEMENT.bindString(10, insertedClaimData.svConsultantTelephone);

		INSERT_STATEMENT.bindString(11, insertedClaimData.driverType);
		INSERT_STATEMENT.bindString(12, insertedClaimData.damageType);
		INSERT_STATEMENT.bindString(13, insertedClaimData.accidentDate);
		INSERT_STATEMENT.bindString(14, insertedClaimData.accidentLocation);
		INSERT_STATEMENT.bindString(15, insertedClaimData.accidentDescription);
		INSERT_STATEMENT.bindString(16, insertedClaimData.damageDescription);

		INSERT_STATEMENT.bindString(17, insertedClaimData.photo1Path);
		INSERT_STATEMENT.bindString(18, insertedClaimData.photo2Path);
		INSERT_STATEMENT.bindString(19, insertedClaimData.photo3Path);
		INSERT_STATEMENT.bindString(20, insertedClaimData.photo4Path);
		INSERT_STATEMENT.bindString(21, insertedClaimData.photo1ThumbnailPath);
		INSERT_STATEMENT.bindString(22, insertedClaimData.photo2ThumbnailPath);
		INSERT_STATEMENT.bindString(23, insertedClaimData.photo3ThumbnailPath);
		INSERT_STATEMENT.bindString(24, insertedClaimData.photo4ThumbnailPath);

		INSERT_STATEMENT.bindString(25, insertedClaimData.opponentName);
		INSERT_STATEMENT.bindString(26, insertedClaimData.opponentLastName);
		INSERT_STATEMENT.bindString(27, insertedClaimData.opponentStreet);
		INSERT_STATEMENT.bindString(28, insertedClaimData.opponentCity);
		INSERT_STATEMENT.bindString(29, insertedClaimData.opponentPhone);
		INSERT_STATEMENT.bindString(30, insertedClaimData.opponentEmail);
	}

	/**
	 * Compiles the statements against this database; the static fields stay tied to it until
	 * close, so this must be called again with any newly opened database.
	 */
	public static void compileSQLStatements(SQLiteDatabase database) {
		UPDATE_STATEMENT = database.compileStatement(UPDATE_STATEMENT_SQL);
		INSERT_STATEMENT = database.compileStatement(INSERT_STATEMENT_SQL);
		DELETE_STATEMENT = database.compileStatement(DELETE_STATEMENT_SQL);
	}

	/**
	 * Releases all three compiled statements; compileSQLStatements must run again before the next
	 * save or delete.
	 */
	public static void close() {
		UPDATE_STATEMENT.close();
		INSERT_STATEMENT.close();
		DELETE_STATEMENT.close();
	}

	/**
	 * Only supplies the DDL text; callers execute it and the drop statement themselves.
	 */
	public static String supplyCreateTableSQL() {
		return CREATE_TABLE_SQL;
	}

	public static String supplyDropTableSQL() {
		return DROP_TABLE_SQL;
	}

}
