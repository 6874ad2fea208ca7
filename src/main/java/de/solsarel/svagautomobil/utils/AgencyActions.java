package de.solsarel.svagautomobil.utils;

/**
 * Action codes for sharing foreign agency data; each value must stay distinct.
 */
public class AgencyActions {
	/**
	 * Send short infos about agency via sms
	 */
	public static final int ACTION_SEND_FOREIGN_AGENCY_VIA_SMS = 1;
	/**
	 * Send foreign Agency data via email in a html document
	 */
	public static final int ACTION_SEND_FOREIGN_AGENCY_VIA_EMAIL = 2;
	/**
	 * Save foreign Agency as v-card contact
	 */
	public static final int ACTION_SAVE_FOREIGN_AGENCY_USING_V_CARD = 3;
}
