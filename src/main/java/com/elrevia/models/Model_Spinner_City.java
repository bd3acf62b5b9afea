package com.elrevia.models;

/**
 * A city entry for a spinner or a multi-select list, with the name of its state.
 */
public class Model_Spinner_City {
    private String cityId,cityName,stateName;

    public Model_Spinner_City(String cityId, String cityName, String stateName) {
        this.cityId = cityId;
        this.cityName = cityName;
        this.stateName = stateName;
    }

    /**
     * stateName defaults to "", so grouping by state name never meets null.
     */
    public Model_Spinner_City(String cityId, String cityName) {
        this(cityId, cityName, "");
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getStateName() {
        return stateName;
    }

    /**
     * This is the label a spinner adapter displays.
     */
    @Override
    public String toString() {
        return cityName;
    }
}
