/*
 * Wires the claim form's views, which ClaimFormFieldInitializer has already stored on the
 * activity, to the handler classes in ClaimFormActivityUIHandlers. It must run after those fields
 * are assigned, or each setter call would hit a null reference. One action listener serves five
 * views and tells them apart by view id. One photo listener serves all four photo buttons.
 */
package de.solsarel.svagautomobil.activity.claimform;

class ClaimFormActivityListenerHandler {

    static void attachListeners(final ClaimFormActivity activity) {

        final ClaimFormActivityUIHandlers.ClaimFormActionItemClickListener actionListener = new ClaimFormActivityUIHandlers.ClaimFormActionItemClickListener(activity);
        activity.readNoteBtn.setOnClickListener(actionListener);
        activity.deleteDataBtn.setOnClickListener(actionListener);
        activity.addVehicleText.setOnClickListener(actionListener);
        activity.selectCar1Btn.setOnClickListener(actionListener);
        activity.selectCar2Btn.setOnClickListener(actionListener);

        // The send title gets a touch listener, not a click listener; that handler acts only on
        // ACTION_UP.
        activity.sendClaimFormTitle.setOnTouchListener(new ClaimFormActivityUIHandlers.ClaimFormActionItemTouchListener(activity));

        // touching the type fields opens the picker dialogs
        activity.driverTypeTxt.setOnTouchListener(new ClaimFormActivityUIHandlers.DriverTypeFieldTouchListener(activity));
        activity.damageTypeText.setOnTouchListener(new ClaimFormActivityUIHandlers.DamageTypeFieldTouchListener(activity));
        activity.refreshLocBtn.setOnClickListener(new ClaimFormActivityUIHandlers.LocationRefreshClickListener(activity));

        final ClaimFormActivityUIHandlers.PhotoButtonClickListener photoButtonClickListener = new ClaimFormActivityUIHandlers.PhotoButtonClickListener(activity);
        activity.photoBtn1.setOnClickListener(photoButtonClickListener);
        activity.photoBtn2.setOnClickListener(photoButtonClickListener);
        activity.photoBtn3.setOnClickListener(photoButtonClickListener);
        activity.photoBtn4.setOnClickListener(photoButtonClickListener);
    }
}
