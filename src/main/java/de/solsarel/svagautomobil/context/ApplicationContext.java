/*
 * Application class that sets up the persistence layer when the process starts. It reads the
 * entity class names listed in a resource array and inspects each one for metadata, then generates
 * SQL and an entity helper for each persistent class. It also opens two database helpers, the
 * persistence layer's helper at version 4 and the older DatabaseHelper. The application context is
 * kept in a static field for code that has no Context.
 */
package de.solsarel.svagautomobil.context;

import android.content.Context;
import android.support.multidex.MultiDex;

import de.codecentric.spa.EntityHelper;
import de.codecentric.spa.ctx.PersistenceApplicationContext;
import de.codecentric.spa.metadata.EntityMetaData;
import de.codecentric.spa.sql.SQLGenerator;
import de.solsarel.svagautomobil.R;

public class ApplicationContext extends PersistenceApplicationContext {

    public static final String PREFS_NAME = "SVAGAutomobilPrefsFile";

    /**
     * SQLite database version
     */
    private static final int DATABASE_VERSION = 4;

    private static DatabaseHelper oldDbHelper;

    private static Context context;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs multidex right after the base context is attached, before onCreate runs.
        MultiDex.install(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Stored statically; getAppContext returns null until this line has run.
        context = getApplicationContext();
        // Read the persistent classes from the resources
        try {
            String[] persistentClassNames = this.getResources().getStringArray(
                    R.array.persistent_classes);

            // Init meta-data with this persistent classes.
            if (persistentClassNames != null && persistentClassNames.length != 0) {
                for (String persistentClassName : persistentClassNames) {
                    // Each name must resolve to a class; an unknown name raises
                    // ClassNotFoundException, which the catch below rethrows, ending start-up.
                    inspectClass(Class.forName(persistentClassName));
                }
            }

            // Create the SQL statments and entity helper instances. This is done
            // on start-up at once for all entities.
            Class[] entities = getEntityMetaDataProvider()
                    .getPersistentClasses();
            // The inspection loop above must run first, since the persistent classes read here
            // come from the metadata it filled.
            if (entities != null && entities.length > 0) {
                for (Class entity : entities) {
                    EntityMetaData metaData = getEntityMetaDataProvider()
                            .getMetaData(entity);
                    // Classes whose metadata has no structure get no SQL, but they still receive
                    // an entity helper in the next step.
                    if (metaData != null && metaData.hasStructure()) {
                        SQLGenerator.SQLStatements sql = SQLGenerator.generateSQL(metaData);
                        this.getSQLProvider().addSQL(entity, sql);
                    }
                    this.entityWrapper.putEntityHelper(entity, new EntityHelper<>(
                            this, entity));
                }
            }

            // The persistence layer's helper is given the name svag_automobil at version 4, apart
            // from the older helper's svag_automobil.db at version 3.
            dbHelper = new SVAGDatabaseHelper((PersistenceApplicationContext)getApplicationContext(), "svag_automobil", DATABASE_VERSION);

            oldDbHelper = new DatabaseHelper(getApplicationContext());

        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static Context getAppContext() {
        return context;
    }
    public static DatabaseHelper getOldDatabaseHelper() {
        return oldDbHelper;
    }
}
