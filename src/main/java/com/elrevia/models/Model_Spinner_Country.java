/*
 * Pairs a country's id and display name with an optional list of its states, and renders as its
 * name wherever toString is used for display.
 */
package com.elrevia.models;

import java.util.ArrayList;

public class Model_Spinner_Country {
    private String countryId,countryName;
    ArrayList<Model_Spinner_State> arrListState;

    public Model_Spinner_Country(String countryId, String countryName,
                                 ArrayList<Model_Spinner_State> arrListState) {
        this.countryId = countryId;
        this.countryName = countryName;
        this.arrListState = arrListState;
    }

    /**
     * This constructor leaves arrListState null, so getArrListState returns null for such a
     * country rather than an empty list.
     */
    public Model_Spinner_Country(String countryId, String countryName) {
        this.countryId = countryId;
        this.countryName = countryName;
    }

    public ArrayList<Model_Spinner_State> getArrListState() {
        return arrListState;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    @Override
    public String toString() {
        return countryName;
    }
}
