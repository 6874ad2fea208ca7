/*
 * Looks up every widget of the claim form layout by id and stores it in the activity's fields. It
 * must run after the activity's content view is set, because findViewById searches that layout,
 * and before ClaimFormActivityListenerHandler.attachListeners reads these fields. Each cast fixes
 * the widget class expected for an id, so changing that class in the layout makes this throw
 * ClassCastException. An id that is not in the layout leaves its field null.
 */
package de.solsarel.svagautomobil.activity.claimform;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.solsarel.svagautomobil.R;

class ClaimFormFieldInitializer {

    static void initializeFromView(final ClaimFormActivity activity) {

        activity.readNoteBtn = (Button) activity.findViewById(R.id.cf_read_note_btn);
        activity.deleteDataBtn = (Button) activity.findViewById(R.id.cf_delete_data_btn);
        activity.selectCar1Btn = (Button) activity.findViewById(R.id.selectCar1Btn);
        activity.selectCar2Btn = (Button) activity.findViewById(R.id.selectCar2Btn);
        activity.driverTypeTxt = (EditText) activity.findViewById(R.id.cf_driver_type_txt);
        activity.damageTypeText = (EditText) activity.findViewById(R.id.cf_damage_type_txt);
        activity.dateText = (EditText) activity.findViewById(R.id.cf_date_txt);
        // Uses the same id as currentLocationTxt below, so both fields refer to one EditText; text
        // set through either one is seen through the other.
        activity.accidentLocationTxt = (EditText) activity.findViewById(R.id.cf_location_txt);
        activity.accidentDescTxt = (EditText) activity.findViewById(R.id.cf_happening_txt);
        activity.damageDescTxt = (EditText) activity.findViewById(R.id.cf_damage_info_txt);
        activity.insuranceHolderNameTxt = (EditText) activity.findViewById(R.id.cf_name_txt);
        activity.insuranceHolderLastNameTxt = (EditText) activity.findViewById(R.id.cf_lastname_txt);
        activity.insuranceHolderStreetTxt = (EditText) activity.findViewById(R.id.cf_street_txt);
        activity.insuranceHolderCityTxt = (EditText) activity.findViewById(R.id.cf_city_txt);
        activity.insuranceHolderPhoneTxt = (EditText) activity.findViewById(R.id.cf_phone_txt);
        activity.svConsultantNameTxt = (EditText) activity.findViewById(R.id.cf_consultant_name_txt);
        activity.svConsultantLastNameTxt = (EditText) activity.findViewById(R.id.cf_consultant_lastname_txt);
        activity.svConsultantEmailTxt = (EditText) activity.findViewById(R.id.cf_consultant_email_txt);
        activity.svConsultantTelephone = (EditText) activity.findViewById(R.id.cf_consultant_phone_txt);
        // Same id as accidentLocationTxt, so this is the same widget.
        activity.currentLocationTxt = (EditText) activity.findViewById(R.id.cf_location_txt);
        activity.refreshLocBtn = (ImageButton) activity.findViewById(R.id.cf_refresh_loc_btn);
        activity.opponentNameTxt = (EditText) activity.findViewById(R.id.cf_opponent_name_txt);
        activity.opponentLastNameTxt = (EditText) activity.findViewById(R.id.cf_opponent_lastname_txt);
        activity.opponentStreetTxt = (EditText) activity.findViewById(R.id.cf_opponent_street_txt);
        activity.opponentCityTxt = (EditText) activity.findViewById(R.id.cf_opponent_city_txt);
        activity.opponentPhoneTxt = (EditText) activity.findViewById(R.id.cf_opponent_phone_txt);
        activity.opponentEmailTxt = (EditText) activity.findViewById(R.id.cf_opponent_email_txt);
        // These four buttons share PhotoButtonClickListener, so their ids are the values
        // cameraTrigger can hold.
        activity.photoBtn1 = (ImageButton) activity.findViewById(R.id.photo_btn1);
        activity.photoBtn2 = (ImageButton) activity.findViewById(R.id.photo_btn2);
        activity.photoBtn3 = (ImageButton) activity.findViewById(R.id.photo_btn3);
        activity.photoBtn4 = (ImageButton) activity.findViewById(R.id.photo_btn4);
        activity.sendClaimFormTitle = (TextView) activity.findViewById(R.id.cf_send_claim_form_data_txt);
        activity.vehiclesRootLayout = (LinearLayout) activity.findViewById(R.id.claimform_vehicles_root_layout);
        activity.addVehicleText = (TextView) activity.findViewById(R.id.claimform_add_vehicle_text);
    }
}
