/*
 * Holds accident and person details with empty-string text defaults; accidentDate is a Long
 * starting at 0, not text as in ClaimData.
 */
package de.solsarel.svagautomobil.persistence.entity;

import de.codecentric.spa.annotations.Entity;

@Entity
public class DamageCardData extends DataEntity {

    public Long accidentDate = 0L;
    public String accidentLocation = "";
    public String firstName = "";
    public String lastName = "";
    public String street = "";
    public String plz = "";
    public String licensePlate = "";
    public String insuranceNumber = "";
}
