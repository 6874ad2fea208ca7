/*
 * Pairs a letter string with a city name, both empty by default.
 */
package de.solsarel.svagautomobil.persistence.entity;

import de.codecentric.spa.annotations.Entity;

@Entity
public class CityLetters extends DataEntity {
    public String letters = "";
    public String city = "";
}
