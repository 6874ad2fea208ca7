package de.solsarel.svagautomobil.persistence.entity;

import de.codecentric.spa.annotations.Entity;

/**
 * This class stores the foreign agencies data.
 */
@Entity
public class ForeignAgenciesData extends DataEntity {
    /**
     * All fields start as empty strings rather than null.
     */
    public String land = "";
    public String name = "";
    public String telefon = "";
    public String email = "";
}
