/*
 * Holds one claim as flat fields: personal details, consultant contact, accident facts, up to four
 * photo paths each with a thumbnail path, and opponent details. Every text field starts as an
 * empty string rather than null, and the @Id id comes from DataEntity.
 */
package de.solsarel.svagautomobil.persistence.entity;

import de.codecentric.spa.annotations.Entity;

/**
 * The data entity to store the claim data.
 */
@Entity
public class ClaimData extends DataEntity {
    // Personaldata
    public String firstName = "";
    public String lastName = "";
    public String street = "";
    public String city = "";
    public String telephone = "";
    public String licensePlateNumber = "";
    // Sales representative
    public String svConsultantName = "";
    public String svConsultantLastName = "";
    public String svConsultantEmail = "";
    public String svConsultantTelephone = "";
    // Claim
    public String driverType = "";
    public String damageType = "";
    /**
     * The accident date is kept as text here, while DamageCardData keeps its accidentDate as a
     * Long.
     */
    public String accidentDate = "";
    public String accidentLocation = "";
    public String accidentDescription = "";
    public String damageDescription = "";
    // Photos and photos thumbnails
    public String photo1Path = "";
    public String photo2Path = "";
    public String photo3Path = "";
    public String photo4Path = "";
    /**
     * Thumbnail paths pair by number with photo1Path to photo4Path.
     */
    public String photo1ThumbnailPath = "";
    public String photo2ThumbnailPath = "";
    public String photo3ThumbnailPath = "";
    public String photo4ThumbnailPath = "";
    // Opponent
    public String opponentName = "";
    public String opponentLastName = "";
    public String opponentStreet = "";
    public String opponentCity = "";
    public String opponentPhone = "";
    public String opponentEmail = "";

    public Long vehicleId = 0L;
}
