/*
 * Declares a sub-category id and name as private strings, with no constructor or accessors.
 */
package com.elrevia.models;

public class Model_Subcategory {
    private String subCategoryId,subCategoryName;
}
