/*
 * Turns the stored damage records for the two cars into text parts of a multipart HTTP request.
 * generateCarDamageData loads the first CarDamageData row flagged as the insurance holder's car
 * and the first row flagged as not. For each it builds a comma-separated list of damaged areas, a
 * "Ja"/"Nein" roadworthiness value and the note, then adds six UTF-8 plain-text parts. A car with
 * no stored row contributes empty strings, so all six part names are always added.
 */
package de.solsarel.svagautomobil.activity.claimform;

import de.codecentric.spa.EntityWrapper;
import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.persistence.entity.CarDamageData;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;

class ClaimFormMultipartContentProvider {

    /**
     * Joins the names of the selected damage areas in a fixed order, separated by ", ".
     */
    private static String fillCarDamageData(final ClaimFormActivity activity, final CarDamageData carDamageData) {
        // Each selected area is appended with a trailing ", ". For areas A and B the builder holds
        // "A, B, " and the trim below leaves "A, B".
        final StringBuilder sb = new StringBuilder();
        if (carDamageData.isLeftBackSelected) {
            sb.append(activity.getString(R.string.bl_txt) + ", ");
        }
        if (carDamageData.isBackSideSelected) {
            sb.append(activity.getString(R.string.bs_txt) + ", ");
        }
        if (carDamageData.isRightBackSelected) {
            sb.append(activity.getString(R.string.br_txt) + ", ");
        }
        if (carDamageData.isLeftSideSelected) {
            sb.append(activity.getString(R.string.ls_txt) + ", ");
        }
        if (carDamageData.isRightSideSelected) {
            sb.append(activity.getString(R.string.rs_txt) + ", ");
        }
        if (carDamageData.isLeftFrontSelected) {
            sb.append(activity.getString(R.string.fl_txt) + ", ");
        }
        if (carDamageData.isRightFrontSelected) {
            sb.append(activity.getString(R.string.fr_txt) + ", ");
        }
        if (carDamageData.isFrontSideSelected) {
            sb.append(activity.getString(R.string.fs_txt) + ", ");
        }
        if (carDamageData.isBottomSelected) {
            sb.append(activity.getString(R.string.bottom_txt) + ", ");
        }
        if (carDamageData.isRoofSelected) {
            sb.append(activity.getString(R.string.top_txt) + ", ");
        }
        // The length check leaves an empty builder alone when no area is selected, which gives "".
        if (sb.length() >= 2) {
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.toString();

    }

    public static void generateCarDamageData(final ClaimFormActivity activity, final MultipartEntity reqEntity, final EntityWrapper entityWrapper) {
        final List<CarDamageData> carDamageDataList = new ArrayList<>();
        CarDamageData carDamageDataInsuranceHolder = null;
        CarDamageData carDamageDataOtherParticipant = null;

        // These defaults stay empty strings for a car that has no stored row.
        String carDamageInsuranceHolder = "";
        String carRoadworthyInsuranceHolder = "";
        String notesInsuranceHolder = "";
        String carDamageOtherParticipant = "";
        String carRoadworthyOtherParticipant = "";
        String notesOtherParticipant = "";

        final Charset charset = Charset.forName("UTF-8");

        // Queries by the is_insurance_holders_car column. A null or empty result leaves the record
        // null, and only the first row is used when several match.
        final List<CarDamageData> insuranceHolderList = entityWrapper.findBy("is_insurance_holders_car = 1", CarDamageData.class);
        if (insuranceHolderList != null && insuranceHolderList.size() > 0) {
            carDamageDataInsuranceHolder = insuranceHolderList.get(0);
        }
        if (carDamageDataInsuranceHolder != null) {
            carDamageInsuranceHolder = fillCarDamageData(activity, carDamageDataInsuranceHolder);
            // Roadworthiness is sent as the words "Ja" or "Nein", not as a boolean.
            if (carDamageDataInsuranceHolder.isRoadWorth) {
                carRoadworthyInsuranceHolder = "Ja";
            } else {
                carRoadworthyInsuranceHolder = "Nein";
            }
            notesInsuranceHolder = carDamageDataInsuranceHolder.note;
        }

        // Same lookup with the flag 0, for the other participant's car.
        final List<CarDamageData> otherParticipantList = entityWrapper.findBy("is_insurance_holders_car = 0", CarDamageData.class);
        if (otherParticipantList != null && otherParticipantList.size() > 0) {
            carDamageDataOtherParticipant = otherParticipantList.get(0);
        }
        if (carDamageDataOtherParticipant != null) {
            carDamageOtherParticipant = fillCarDamageData(activity, carDamageDataOtherParticipant);
            if (carDamageDataOtherParticipant.isRoadWorth) {
                carRoadworthyOtherParticipant = "Ja";
            } else {
                carRoadworthyOtherParticipant = "Nein";
            }
            notesOtherParticipant = carDamageDataOtherParticipant.note;
        }

        // Part names are fixed strings; the holder's three parts are added before the other
        // participant's.
        reqEntity.addPart("carDamageInsuranceHolder", createStringBody(carDamageInsuranceHolder, charset));
        reqEntity.addPart("carRoadworthyInsuranceHolder", createStringBody(carRoadworthyInsuranceHolder, charset));
        reqEntity.addPart("notesInsuranceHolder", createStringBody(notesInsuranceHolder, charset));
        reqEntity.addPart("carDamageOtherParticipant", createStringBody(carDamageOtherParticipant, charset));
        reqEntity.addPart("carRoadworthyOtherParticipant", createStringBody(carRoadworthyOtherParticipant, charset));
        reqEntity.addPart("notesOtherParticipant", createStringBody(notesOtherParticipant, charset));

    }

    /**
     * Wraps text as a text/plain part in the given charset. If StringBody throws
     * UnsupportedEncodingException, the trace is printed and null is returned.
     */
    public static ContentBody createStringBody(String text, Charset charset) {
        ContentBody contentBody = null;
        try {
            contentBody = new StringBody(text, "text/plain", charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return contentBody;
    }
}
