package de.solsarel.svagautomobil.persistence.entity;

import de.codecentric.spa.annotations.Id;

/**
 * Base entity class for all data entities.
 */
public abstract class DataEntity {
    /**
     * The id starts at 0, which saveVehicleData treats as not yet stored.
     */
    @Id
    public Long id = 0L;
}
