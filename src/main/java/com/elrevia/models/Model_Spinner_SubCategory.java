package com.elrevia.models;

/**
 * A subcategory entry for a spinner or a multi-select list, optionally with its category.
 */
public class Model_Spinner_SubCategory {
    private String subCategoryId,subCategoryName,categoryName,categoryId;

    /**
     * Same argument order as Model_Recycler_CalloutFeeGold: categoryName comes before categoryId.
     */
    public Model_Spinner_SubCategory(String subCategoryId, String subCategoryName,
                                     String categoryName, String categoryId) {
        this.subCategoryId = subCategoryId;
        this.subCategoryName = subCategoryName;
        this.categoryName = categoryName;
        this.categoryId = categoryId;
    }

    /**
     * categoryName and categoryId default to "", so grouping by category name never meets null.
     */
    public Model_Spinner_SubCategory(String subCategoryId, String subCategoryName) {
        this(subCategoryId, subCategoryName, "", "");
    }

    public String getSubCategoryId() {
        return subCategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * This is the label a spinner adapter displays.
     */
    @Override
    public String toString() {
        return subCategoryName;
    }
}
