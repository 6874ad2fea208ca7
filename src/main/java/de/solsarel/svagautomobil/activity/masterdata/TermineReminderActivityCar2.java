/*
 * Calls setVehicleId(2) right after the parent's onCreate, fixing the vehicle id at 2.
 */
package de.solsarel.svagautomobil.activity.masterdata;

import android.os.Bundle;

public class TermineReminderActivityCar2 extends TermineReminderBaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVehicleId(2);
    }
}
