package com.example.tjhd.enterprise.dialog;

import java.util.ArrayList;

/**
 * A province with its cities, or a city when children is null.
 */
public class SelectCityData {
    private String name;
    private ArrayList<String> children;

    public SelectCityData(String name, ArrayList<String> children) {
        this.name = name;
        this.children = children;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getChildren() {
        return children;
    }
}
