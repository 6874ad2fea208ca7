package de.solsarel.svagautomobil.persistence.entity;

import de.codecentric.spa.annotations.Entity;

@Entity
public class PhoneEntity extends DataEntity {
    public String label = "";
    public String phoneNumber = "";
    /**
     * An Integer that starts at 0 until it is set.
     */
    public Integer button = 0;
}
