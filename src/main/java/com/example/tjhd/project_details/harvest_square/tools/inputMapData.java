package com.example.tjhd.project_details.harvest_square.tools;

/**
 * The edits of one item, kept by its id: the actual quantity and the remark, both as strings.
 */
public class inputMapData {
    String actual_quantity;
    String remark;

    public void setActual_quantity(String actual_quantity) {
        this.actual_quantity = actual_quantity;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
