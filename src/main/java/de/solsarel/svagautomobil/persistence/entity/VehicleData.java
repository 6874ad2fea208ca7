/*
 * Holds one vehicle's details and two dated entries, termine and inspection, each with an on flag
 * and a weeks-before count. VehicleDataDatabaseHelper stores every field except vehicleNumber in
 * its own table and turns the flags into 1 or 0. The class also defines string key constants in
 * three parallel sets: unnumbered, vehicle1 and vehicle2.
 */
package de.solsarel.svagautomobil.persistence.entity;

import de.codecentric.spa.annotations.Entity;

/**
 * The vehicle data entity. Holds all values for a vehicle.
 */
@Entity
public class VehicleData extends DataEntity {

    /**
     * Each value is the lowercase snake-case form of its constant's name. Renaming a constant
     * keeps the key, but editing the string changes it.
     */
    public static final String VEHICLE_IDS = "vehicle_ids";

    public static final String VEHICLE_LICENSE_NUMBER = "vehicle_license_number";

    /**
     * The vehicle1 and vehicle2 sets mirror each other key for key. Each has year and month keys
     * for both dates and a weeks-before key for each.
     */
    public static final String VEHICLE1_LICENSE_NUMBER = "vehicle1_license_number";
    public static final String VEHICLE1_TERMINE_YEAR = "vehicle1_termine_year";
    public static final String VEHICLE1_TERMINE_MONTH = "vehicle1_termine_month";
    public static final String VEHICLE1_INSPECTION_YEAR = "vehicle1_inspection_year";
    public static final String VEHICLE1_INSPECTION_MONTH = "vehicle1_inspection_month";
    public static final String VEHICLE1_TERMINE_WEEKS_BEFORE = "vehicle1_termine_weeks_before";
    public static final String VEHICLE1_INSPECTION_WEEKS_BEFORE = "vehicle1_inspection_weeks_before";

    public static final String VEHICLE2_LICENSE_NUMBER = "vehicle2_license_number";
    public static final String VEHICLE2_TERMINE_YEAR = "vehicle2_termine_year";
    public static final String VEHICLE2_TERMINE_MONTH = "vehicle2_termine_month";
    public static final String VEHICLE2_INSPECTION_YEAR = "vehicle2_inspection_year";
    public static final String VEHICLE2_INSPECTION_MONTH = "vehicle2_inspection_month";
    public static final String VEHICLE2_TERMINE_WEEKS_BEFORE = "vehicle2_termine_weeks_before";
    public static final String VEHICLE2_INSPECTION_WEEKS_BEFORE = "vehicle2_inspection_weeks_before";


    /**
     * These are the unnumbered counterparts of the per-vehicle date and weeks keys.
     */
    public static final String VEHICLE_TERMINE_WEEKS_BEFORE = "vehicle_termine_weeks_before";
    public static final String VEHICLE_INSPECTION_WEEKS_BEFORE = "vehicle_inspection_weeks_before";
    public static final String VEHICLE_TERMINE_YEAR = "vehicle_termine_year";
    public static final String VEHICLE_TERMINE_MONTH = "vehicle_termine_month";
    public static final String VEHICLE_INSPECTION_YEAR = "vehicle_inspection_year";
    public static final String VEHICLE_INSPECTION_MONTH = "vehicle_inspection_month";

    /**
     * There is one alarm-delivered key per date type in each of the three sets.
     */
    public static final String VEHICLE_TERMINE_ALARM_DELIVERED = "vehicle_termine_alarm_delivered";
    public static final String VEHICLE_INSPECTION_ALARM_DELIVERED = "vehicle_inspection_alarm_delivered";
    public static final String VEHICLE1_TERMINE_ALARM_DELIVERED = "vehicle1_termine_alarm_delivered";
    public static final String VEHICLE1_INSPECTION_ALARM_DELIVERED = "vehicle1_inspection_alarm_delivered";
    public static final String VEHICLE2_TERMINE_ALARM_DELIVERED = "vehicle2_termine_alarm_delivered";
    public static final String VEHICLE2_INSPECTION_ALARM_DELIVERED = "vehicle2_inspection_alarm_delivered";

    /**
     * Only inspection has a day key; termine has year and month keys alone.
     */
    public static final String VEHICLE_INSPECTION_DAY = "vehicle_inspection_day";
    public static final String VEHICLE1_INSPECTION_DAY = "vehicle1_inspection_day";
    public static final String VEHICLE2_INSPECTION_DAY = "vehicle2_inspection_day";

    /**
     * These are bound with bindString on save, so they must stay non-null; the empty string is the
     * default.
     */
    public String licenseNumber = "";
    public String manufacturer = "";
    public String motorOil = "";
    public String tireSize = "";

    /**
     * Saved and loaded as raw longs in termine_time and inspection_time; 0 is the default.
     */
    public Long termineDate = 0L;
    public Long inspectionDate = 0L;
    /**
     * A load overwrites the -1 default only when the row exists. The flags load as true only for a
     * stored 1.
     */
    public Integer termineWeeksBefore = -1;
    public Boolean isTermineDateSet = false;
    public Integer inspectionWeeksBefore = -1;
    public Boolean isInspectionDateSet = false;

    /**
     * vehicleNumber is not a column in VehicleDataDatabaseHelper's SQL, so that helper neither
     * saves nor restores it, and it comes back empty after a load.
     */
    public String vehicleNumber = "";
}
