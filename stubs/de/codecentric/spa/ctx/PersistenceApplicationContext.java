/* Stand-in for de.codecentric.spa (not served by any registry), written for this project: the persistence-aware Application. */
package de.codecentric.spa.ctx;

import android.app.Application;

import de.codecentric.spa.EntityWrapper;
import de.codecentric.spa.metadata.EntityMetaData;
import de.codecentric.spa.metadata.EntityMetaDataProvider;
import de.codecentric.spa.sql.SQLProvider;

/**
 * Application that holds the entity meta data, the generated SQL, the database helper and the
 * entity wrapper. The subclass inspects its classes and sets dbHelper in onCreate.
 */
public abstract class PersistenceApplicationContext extends Application {

    protected EntityWrapper entityWrapper = new EntityWrapper();

    /**
     * Set by the subclass once all SQL is added. The database is opened lazily through it.
     */
    protected DatabaseHelper dbHelper;

    private final EntityMetaDataProvider entityMetaDataProvider = new EntityMetaDataProvider();

    private final SQLProvider sqlProvider = new SQLProvider();

    /**
     * Reads the table mapping of cls by reflection and registers it.
     */
    public void inspectClass(Class<?> cls) {
        entityMetaDataProvider.addMetaData(cls, new EntityMetaData(cls));
    }

    public EntityWrapper getEntityWrapper() {
        return entityWrapper;
    }

    public EntityMetaDataProvider getEntityMetaDataProvider() {
        return entityMetaDataProvider;
    }

    public SQLProvider getSQLProvider() {
        return sqlProvider;
    }

    public DatabaseHelper getDatabaseHelper() {
        return dbHelper;
    }
}
