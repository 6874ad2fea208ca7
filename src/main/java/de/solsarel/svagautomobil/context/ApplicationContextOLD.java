/*
 * Plain Application that creates a DatabaseHelper on start and exposes it through
 * getDatabaseHelper; the helper is null until onCreate has run.
 */
package de.solsarel.svagautomobil.context;

import android.app.Application;

public class ApplicationContextOLD extends Application {
	
    public static final String PREFS_NAME = "SVAGAutomobilPrefsFile";
	
	private DatabaseHelper dbHelper;
	
	@Override
	public void onCreate() {
		super.onCreate();
		dbHelper = new DatabaseHelper(getApplicationContext());
	}
	
	public DatabaseHelper getDatabaseHelper() {
	    return dbHelper;
	}

}
