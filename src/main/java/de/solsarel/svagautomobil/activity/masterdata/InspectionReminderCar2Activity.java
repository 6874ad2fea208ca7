/*
 * Fixes the inspection screen to vehicle 2 by calling setVehicleId right after the base onCreate.
 */
package de.solsarel.svagautomobil.activity.masterdata;

import android.os.Bundle;

public class InspectionReminderCar2Activity extends InspectionReminderBaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVehicleId(2);
    }
}
