package de.solsarel.svagautomobil.context;

/**
 * Custom error codes for the application.
 *
 */
public enum ErrorCodes {

    // Codes
    CLAIM_FORM_ERROR,
    /**
     * Renaming a constant changes its name() and what valueOf() accepts.
     */
    SERTIFICATE_ERROR
}
