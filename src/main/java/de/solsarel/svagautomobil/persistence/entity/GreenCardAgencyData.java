/*
 * Holds four text fields, lkz, land, name and telefon, each empty by default.
 */
package de.solsarel.svagautomobil.persistence.entity;

import de.codecentric.spa.annotations.Entity;

@Entity
public class GreenCardAgencyData extends DataEntity {
    public String lkz = "";
    public String land = "";
    public String name = "";
    public String telefon = "";
}
