/*
 * Holds a parking time, a note, up to four photo paths with thumbnails, and a position.
 */
package de.solsarel.svagautomobil.persistence.entity;

import de.codecentric.spa.annotations.Entity;

@Entity
public class MyParkingData extends DataEntity {
    public Long parkingTime = 0L;
    public String parkingNote = "";
    public String photo1Path = "";
    public String photo2Path = "";
    public String photo3Path = "";
    public String photo4Path = "";
    public String photo1ThumbnailPath = "";
    public String photo2ThumbnailPath = "";
    public String photo3ThumbnailPath = "";
    public String photo4ThumbnailPath = "";
    /**
     * The default of -1e12 lies far outside any valid latitude or longitude, so unlike 0 it cannot
     * be mistaken for a real position.
     */
    public Double latitude = -1e12;
    public Double longitude = -1e12;
}
