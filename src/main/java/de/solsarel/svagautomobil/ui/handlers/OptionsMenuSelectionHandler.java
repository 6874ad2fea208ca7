/*
 * Maps options-menu item ids to an Intent aimed at the matching screen class; the caller decides
 * whether to start it.
 */
package de.solsarel.svagautomobil.ui.handlers;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import de.solsarel.svagautomobil.R;
import de.solsarel.svagautomobil.activity.fragment.MasterDataFragment;
import de.solsarel.svagautomobil.activity.fragment.SVAGStartPageFragment;
import de.solsarel.svagautomobil.activity.fragment.SVMoreInfoFragment;
import de.solsarel.svagautomobil.activity.fragment.SVRoadsideAssistenceFragment;
import de.solsarel.svagautomobil.activity.fragment.ToolBoxFragment;

public class OptionsMenuSelectionHandler {
	public static Intent handleOptionsItemSelection(Context context, MenuItem item) {
		Intent intent = null;
		// An item id not listed here returns null, so callers check the result before using it.
		switch (item.getItemId()) {
		case R.id.app_ctx_menu_home_btn:
			intent = new Intent(context, SVAGStartPageFragment.class);
			break;
		case R.id.app_ctx_menu_masterdata_btn:
			intent = new Intent(context, MasterDataFragment.class);
			break;
		case R.id.app_ctx_menu_roadassistance_btn:
			intent = new Intent(context, SVRoadsideAssistenceFragment.class);
			break;
		case R.id.app_ctx_menu_tools_btn:
			intent = new Intent(context, ToolBoxFragment.class);
			break;
		case R.id.app_ctx_menu_svinfo_btn:
			intent = new Intent(context, SVMoreInfoFragment.class);
			break;
		}
		return intent;
	}

}
