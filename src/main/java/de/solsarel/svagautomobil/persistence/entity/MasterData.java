/*
 * Holds personal and consultant contact details, room for two license plates, and two vehicle ids,
 * all defaulting to empty strings or 0.
 */
package de.solsarel.svagautomobil.persistence.entity;

import de.codecentric.spa.annotations.Entity;

@Entity
public class MasterData extends DataEntity {
    public String firstName = "";
    public String lastName = "";
    public String street = "";
    public String city = "";
    public String telephone = "";
    public String licensePlateNumber = "";
    public String licensePlateNumber2 = "";
    public String svConsultantName = "";
    public String svConsultantLastName = "";
    public String svConsultantEmail = "";
    public String svConsultantTelephone = "";

    /**
     * Both start at 0, the same value a VehicleData id has before it is first inserted.
     */
    public Long vehicle1ID = 0L;
    public Long vehicle2ID = 0L;
}
