/*
 * Calls setVehicleId(1) right after the parent's onCreate, fixing the vehicle id at 1.
 */
package de.solsarel.svagautomobil.activity.masterdata;

import android.os.Bundle;

public class TermineReminderActivityCar1 extends TermineReminderBaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVehicleId(1);
    }
}
