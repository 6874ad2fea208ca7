/* Stand-in for de.codecentric.spa (not served by any registry), written for this project: the SQLiteOpenHelper base. */
package de.codecentric.spa.ctx;

import android.database.sqlite.SQLiteOpenHelper;

import de.codecentric.spa.sql.SQLGenerator;

import java.util.List;

/**
 * Open helper whose schema is the SQL registered with the application's SQLProvider. The
 * subclass implements onCreate and onUpgrade from sqlStatements.
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * The statements of all entities with a structure, in the order they were added.
     */
    protected List<SQLGenerator.SQLStatements> sqlStatements;

    /**
     * @param databaseName used verbatim as the file name; nothing is appended
     */
    public DatabaseHelper(PersistenceApplicationContext ctx, String databaseName, int databaseVersion) {
        super(ctx, databaseName, null, databaseVersion);
        sqlStatements = ctx.getSQLProvider().getSQLStatements();
    }
}
