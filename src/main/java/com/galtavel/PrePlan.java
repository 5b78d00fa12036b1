/*
 * Holds one prepaid plan's id, description, amount and valitity as public fields set by the
 * constructor.
 */
package com.galtavel;

public class PrePlan {
    public int planid;
    public String desc,planAmount,valitity;

    public PrePlan(int planid, String desc, String planAmount, String valitity) {
        this.planid = planid;
        this.desc = desc;
        this.planAmount = planAmount;
        this.valitity = valitity;

    }
}
