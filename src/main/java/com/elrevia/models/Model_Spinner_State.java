package com.elrevia.models;

/**
 * A state entry for a spinner or a multi-select list, with the name of its country.
 */
public class Model_Spinner_State {
    private String stateId,stateName,countryName;

    public Model_Spinner_State(String stateId, String stateName, String countryName) {
        this.stateId = stateId;
        this.stateName = stateName;
        this.countryName = countryName;
    }

    /**
     * countryName defaults to "", so grouping by country name never meets null.
     */
    public Model_Spinner_State(String stateId, String stateName) {
        this(stateId, stateName, "");
    }

    public String getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * This is the label a spinner adapter displays.
     */
    @Override
    public String toString() {
        return stateName;
    }
}
