/*
 * Records which of ten car areas are marked as damaged, each as a Boolean flag, plus flags for
 * isInsuranceHoldersCar and isRoadWorth and a free-text note. getCarDamageData turns only the ten
 * area flags into a list of short string codes.
 */
package de.solsarel.svagautomobil.persistence.entity;

import de.codecentric.spa.annotations.Entity;

import java.util.ArrayList;
import java.util.List;

@Entity
public class CarDamageData extends DataEntity {
    public Boolean isInsuranceHoldersCar = false;

    public Boolean isLeftBackSelected = false;
    public Boolean isBackSideSelected = false;
    public Boolean isRightBackSelected = false;

    public Boolean isLeftSideSelected = false;
    public Boolean isRightSideSelected = false;

    public Boolean isLeftFrontSelected = false;
    public Boolean isFrontSideSelected = false;
    public Boolean isRightFrontSelected = false;

    public Boolean isRoofSelected = false;
    public Boolean isBottomSelected = false;

    public Boolean isRoadWorth = false;

    public String note = "";

    /**
     * Adds the selected car parts to a list, for which parts are damaged
     *
     * @return the codes of the damaged car parts
     */
    public List<String> getCarDamageData(){

        // Codes are added in a fixed order: back row, the two sides, front row, then roof and
        // bottom. Example: left back and roof selected give ["bl", "top"], and no selection gives
        // an empty list. Each if unboxes a Boolean, so a flag set to null throws
        // NullPointerException.
        List<String> carParts = new ArrayList<>();

        if(isLeftBackSelected){
            carParts.add("bl");
        }
        if(isBackSideSelected){
            carParts.add("bs");
        }
        if(isRightBackSelected){
            carParts.add("br");
        }
        if(isLeftSideSelected){
            carParts.add("ls");
        }
        if(isRightSideSelected){
            carParts.add("rs");
        }
        if(isLeftFrontSelected){
            carParts.add("fl");
        }
        if(isFrontSideSelected){
            carParts.add("fs");
        }
        if(isRightFrontSelected){
            carParts.add("fr");
        }
        if(isRoofSelected){
            carParts.add("top");
        }
        if(isBottomSelected){
            carParts.add("bottom");
        }

        return carParts;
    }
}
