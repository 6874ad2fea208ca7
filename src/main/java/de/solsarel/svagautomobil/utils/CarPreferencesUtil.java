/*
 * Keeps reminder settings for each vehicle in one private preferences file. Every key ends with
 * the vehicle id, and the string "vehicle_ids" lists all known ids separated by commas. The two
 * setters store a reminder, reset its delivered flag to false and register the id through
 * getCarIds and addCarId. The matching mark methods set the flag to true once the alarm is
 * delivered. setOldAlarms moves settings from an older key layout into this one by calling the
 * same setters.
 */
package de.solsarel.svagautomobil.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class CarPreferencesUtil {
	/**
	 * month is zero-based as in Calendar and is stored one-based, so 0 is saved as 1.
	 */
	public static void setTerminePreferencesForCar(Context ctx, long id, String licenseNumber,
													int month, int year, int weekBefore) {
		SharedPreferences sharedPrefs = ctx.getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();  
		// The license number key is shared with the inspection setter, so whichever setter ran
		// last decides its value.
		editor.putString("vehicle_license_number_"+id, licenseNumber);
		editor.putInt("vehicle_termine_month_"+id, month+1);
		editor.putInt("vehicle_termine_year_"+id, year);
		editor.putInt("vehicle_termine_weeks_before_"+id, weekBefore);
		editor.putBoolean("vehicle_termine_alarm_delivered_"+id, false);
		editor.commit();		
		// The contains check keeps the id list free of duplicates, since addCarId appends without
		// checking.
		if (!getCarIds(ctx).contains(Long.toString(id))) addCarId(ctx, Long.toString(id));
	}
	
	public static void setTermineAlarmDelivered(Context ctx, long id) {
		SharedPreferences sharedPrefs = ctx.getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();  
		editor.putBoolean("vehicle_termine_alarm_delivered_"+id, true);
		editor.commit();	
	}
	
	public static void setInspectionPreferencesForCar(Context ctx, long id,
				String licenseNumber, int day, int month, int year, int weekBefore) {
		SharedPreferences sharedPrefs = ctx.getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("vehicle_license_number_"+id, licenseNumber);
		// Only the inspection reminder stores a day; the termine reminder keeps only month and
		// year.
		editor.putInt("vehicle_inspection_day_"+id, day);
		editor.putInt("vehicle_inspection_month_"+id, month+1);
		editor.putInt("vehicle_inspection_year_"+id, year);
		editor.putInt("vehicle_inspection_weeks_before_"+id, weekBefore);
		editor.putBoolean("vehicle_inspection_alarm_delivered_"+id, false);
		editor.commit();
		if (!getCarIds(ctx).contains(Long.toString(id))) addCarId(ctx, Long.toString(id));
	}
	
	public static void setInspectionAlarmDelivered(Context ctx, long id) {
		SharedPreferences sharedPrefs = ctx.getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("vehicle_inspection_alarm_delivered_"+id, true);
		editor.commit();
	}

	public static boolean getTermineAlarmDelivered(Context context, long id) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE);
		// A vehicle without a stored flag counts as delivered, so no pending alarm is reported for
		// it.
		return sharedPrefs.getBoolean("vehicle_termine_alarm_delivered_"+id, true);
	}

	/**
	 * Returns the ids in insertion order. An absent or empty list yields an empty list, not a list
	 * holding one empty string.
	 */
	public static List<String> getCarIds(Context pContext) {
		List<String> ids = new ArrayList<String>();

		SharedPreferences sharedPrefs = pContext.getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE);

		String ID_STRING = sharedPrefs.getString("vehicle_ids", "");

		if (!"".equalsIgnoreCase(ID_STRING)) {
			String [] idsArr = ID_STRING.split(",");
			for (String id : idsArr) {
				ids.add(id);
			}
		}

		return ids;
	}

	public static void addCarId(Context pContext, String pId) {
		SharedPreferences sharedPrefs = pContext.getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE);

		String ID_STRING = sharedPrefs.getString("vehicle_ids", "");

		// The comma goes only between ids, so "1" plus 2 gives "1,2".
		if (!"".equalsIgnoreCase(ID_STRING)) {
			ID_STRING += ","+pId;
		} else {
			ID_STRING += pId;
		}

		SharedPreferences.Editor editor = pContext.getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE).edit();
		editor.putString("vehicle_ids", ID_STRING);
		editor.commit();
	}

	public static void removeCarId(Context pContext, String pId) {
		String ID_STRING = "";
		List<String> ids = getCarIds(pContext);

		// List.remove(Object) drops only the first equal entry, and nothing changes if the id is
		// absent.
		ids.remove(pId);

		SharedPreferences.Editor editor = pContext.getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE).edit();
		// Rejoins the remaining ids with commas, so [1,2,3] minus 2 gives "1,3". Removing the last
		// id stores an empty string.
		for (String id : ids) {
			if ("".equalsIgnoreCase(ID_STRING)) {
				ID_STRING += id;
			} else {
				ID_STRING += ","+id;
			}
		}
		editor.putString("vehicle_ids", ID_STRING);
		editor.commit();
	}

	/**
	 * Copies legacy keys such as "vehicle1_termine_month" into the id-suffixed form, for vehicles
	 * 1 and 2 only. Copying happens only while the legacy delivered flag is false; a missing flag
	 * counts as delivered. The legacy month is stored one-based, so it is passed less one.
	 */
	public static void setOldAlarms(Context pContext) {
		SharedPreferences sharedPrefs = pContext.getSharedPreferences("SVAGAutomobilPrefsFile", Context.MODE_PRIVATE);


		// CAR 1 TERMINE
		if (!sharedPrefs.getBoolean("vehicle"+1+"_termine_alarm_delivered", true)) {
			String licenseNumber = sharedPrefs.getString("vehicle"+1+"_license_number","");
			Integer month = sharedPrefs.getInt("vehicle"+1+"_termine_month",0);
			Integer year = sharedPrefs.getInt("vehicle"+1+"_termine_year",0);
			Integer weeks = sharedPrefs.getInt("vehicle"+1+"_termine_weeks_before",0);

			// A legacy month of 3 is passed as 2 and stored again as 3. A missing month reads as
			// 0, is passed as -1 and is stored as 0.
			setTerminePreferencesForCar(pContext, 1, licenseNumber, month - 1, year, weeks);
		}

		// CAR 2 TERMINE
		if (!sharedPrefs.getBoolean("vehicle"+2+"_termine_alarm_delivered", true)) {
			String licenseNumber = sharedPrefs.getString("vehicle" + 2 + "_license_number","");
			Integer month = sharedPrefs.getInt("vehicle"+2+"_termine_month",0);
			Integer year = sharedPrefs.getInt("vehicle"+2+"_termine_year",0);
			Integer weeks = sharedPrefs.getInt("vehicle"+2+"_termine_weeks_before",0);

			setTerminePreferencesForCar(pContext, 2, licenseNumber, month - 1, year, weeks);
		}


		// CAR 1 INSPECTION
		if (!sharedPrefs.getBoolean("vehicle"+1+"_inspection_alarm_delivered", true)) {
			String licenseNumber = sharedPrefs.getString("vehicle"+1+"_license_number","");
			Integer day = sharedPrefs.getInt("vehicle"+1+"_inspection_day",0);
			Integer month = sharedPrefs.getInt("vehicle"+1+"_inspection_month",0);
			Integer year = sharedPrefs.getInt("vehicle"+1+"_inspection_year",0);
			Integer weeks = sharedPrefs.getInt("vehicle"+1+"_inspection_weeks_before",0);

			// Inspections follow the same flow and also carry over the legacy day.
			setInspectionPreferencesForCar(pContext, 1, licenseNumber, day, month - 1, year, weeks);
		}

		// CAR 2 INSPECTION
		if (!sharedPrefs.getBoolean("vehicle"+2+"_inspection_alarm_delivered", true)) {
			String licenseNumber = sharedPrefs.getString("vehicle"+2+"_license_number","");
			Integer day = sharedPrefs.getInt("vehicle"+2+"_inspection_day",0);
			Integer month = sharedPrefs.getInt("vehicle"+2+"_inspection_month",0);
			Integer year = sharedPrefs.getInt("vehicle"+2+"_inspection_year",0);
			Integer weeks = sharedPrefs.getInt("vehicle"+2+"_inspection_weeks_before",0);

			setInspectionPreferencesForCar(pContext, 2, licenseNumber, day, month - 1, year, weeks);
		}
	}
}
