package com.elrevia.models;

import java.util.ArrayList;

/**
 * A category entry for a spinner, optionally carrying its subcategories.
 */
public class Model_Spinner_Category {
    private String categoryId,categoryName;
    ArrayList<Model_Spinner_SubCategory> arrSubcategory;

    public Model_Spinner_Category(String categoryId, String categoryName,
                                  ArrayList<Model_Spinner_SubCategory> arrSubcategory) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.arrSubcategory = arrSubcategory;
    }

    /**
     * Leaves arrSubcategory null, so getArrSubcategory() returns null for objects built this way.
     */
    public Model_Spinner_Category(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }

    public ArrayList<Model_Spinner_SubCategory> getArrSubcategory() {
        return arrSubcategory;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * This is the label a spinner adapter displays.
     */
    @Override
    public String toString() {
        return categoryName;
    }
}
