/*
 * Carries one sub-category's callout pricing row: ids, names and four fee amounts, all as strings.
 * It is filled either by the eight-argument constructor or by setters after the empty one, and it
 * is shown in lists by its sub-category name.
 */
package com.elrevia.models;

public class Model_Recycler_CalloutFeeGold {
    /**
     * Leaves every field null until the setters are called.
     */
    public Model_Recycler_CalloutFeeGold(){}

    /**
     * Arguments are stored as given. Fees are not parsed or checked here, and nothing here keeps
     * totalCalloutFee equal to the other fees.
     */
    public  Model_Recycler_CalloutFeeGold(String subCategoryId,String subCategoryName,
                                          String categoryName,String categoryId,
                                          String adminFee,String maxCalloutFee,
                                          String workmenFee,String totalCalloutFee){
        this.subCategoryId=subCategoryId;
        this.subCategoryName=subCategoryName;
        this.categoryName=categoryName;
        this.categoryId=categoryId;
        this.adminFee=adminFee;
        this.maxCalloutFee=maxCalloutFee;
        this.workmenFee=workmenFee;
        this.totalCalloutFee=totalCalloutFee;
    }

    /**
     * Fee values stay strings, so any arithmetic needs parsing by the caller, which must handle
     * empty, null or non-numeric text.
     */
    private String subCategoryId,subCategoryName,categoryName,categoryId,adminFee,
            maxCalloutFee,workmenFee,totalCalloutFee;

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public void setSubCategoryId(String subCategoryId) {
        this.subCategoryId = subCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getAdminFee() {
        return adminFee;
    }

    public void setAdminFee(String adminFee) {
        this.adminFee = adminFee;
    }

    public String getMaxCalloutFee() {
        return maxCalloutFee;
    }

    public void setMaxCalloutFee(String maxCalloutFee) {
        this.maxCalloutFee = maxCalloutFee;
    }

    public String getWorkmenFee() {
        return workmenFee;
    }

    public void setWorkmenFee(String workmenFee) {
        this.workmenFee = workmenFee;
    }

    public String getTotalCalloutFee() {
        return totalCalloutFee;
    }

    public void setTotalCalloutFee(String totalCalloutFee) {
        this.totalCalloutFee = totalCalloutFee;
    }

    /**
     * Any adapter or view that renders items through toString shows the sub-category name. A null
     * name yields null here.
     */
    @Override
    public String toString() {
        return subCategoryName;
    }
}
