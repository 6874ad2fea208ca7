/*
 * Declares a callback through which an implementer receives address text to show.
 */
package de.solsarel.svagautomobil.map;

public interface LocationDisplay {
    public void showAddress(String address);
}
