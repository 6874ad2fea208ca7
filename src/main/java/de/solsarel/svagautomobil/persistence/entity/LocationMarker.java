package de.solsarel.svagautomobil.persistence.entity;

import de.codecentric.spa.annotations.Entity;

/**
 * This is the entity class for the marker location data.
 */
@Entity
public class LocationMarker extends DataEntity {
    /**
     * Both coordinates start at 0.0, which is itself a valid position.
     */
    public Double latitude = 0D;
    public Double longitude = 0D;
}
