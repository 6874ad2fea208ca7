/*
 * Callback through which GetAddressAsyncTask hands its geocoded address text, or a not-found
 * message, to the caller.
 */
package de.solsarel.svagautomobil.map;

public interface OnTaskCompleted {
    public void onTaskCompleted(String geocodedLocationText);
}
