/*
 * Builds section callbacks for RecyclerSectionItemDecoration over lists of states, cities or
 * sub-categories, grouping rows by country, state or category name respectively. Each callback
 * holds the list it was given by reference, so later changes to that list show up in the headers.
 */
package com.elrevia.utils;

import com.elrevia.models.Model_Spinner_City;
import com.elrevia.models.Model_Spinner_State;
import com.elrevia.models.Model_Spinner_SubCategory;

import java.util.ArrayList;

public class SectionCallback {

    public static RecyclerSectionItemDecoration.SectionCallback getSectionCallbackStates(final ArrayList<Model_Spinner_State> states) {
        return new RecyclerSectionItemDecoration.SectionCallback() {
            @Override
            public boolean isSection(int position) {
                // Position 0 always starts a section, and the short-circuit keeps get(position -
                // 1) from being called with -1. Otherwise a new section starts wherever the name
                // differs from the row above. Example: countries A, A, B, A give sections at 0, 2
                // and 3, so the list must be sorted by country for each header to appear once.
                return position == 0
                        || !states.get(position).getCountryName()
                        .equals(states.get(position - 1).getCountryName());
            }

            @Override
            public CharSequence getSectionHeader(int position) {
                return states.get(position).getCountryName();
            }
        };
    }

    public static RecyclerSectionItemDecoration.SectionCallback getSectionCallbackCities(final ArrayList<Model_Spinner_City> cities) {
        return new RecyclerSectionItemDecoration.SectionCallback() {
            @Override
            public boolean isSection(int position) {
                // Same rule keyed on state name. A null state name at any position past 0 throws
                // NullPointerException.
                return position == 0
                        || !cities.get(position).getStateName()
                        .equals(cities.get(position - 1).getStateName());
            }

            @Override
            public CharSequence getSectionHeader(int position) {
                return cities.get(position).getStateName();
            }
        };
    }

    public static RecyclerSectionItemDecoration.SectionCallback getSectionCallbackSubCategories(final ArrayList<Model_Spinner_SubCategory> subCategories) {
        return new RecyclerSectionItemDecoration.SectionCallback() {
            @Override
            public boolean isSection(int position) {
                // Same rule keyed on category name, with the category name of the row returned as
                // its header.
                return position == 0
                        || !subCategories.get(position).getCategoryName()
                        .equals(subCategories.get(position - 1).getCategoryName());
            }

            @Override
            public CharSequence getSectionHeader(int position) {
                return subCategories.get(position).getCategoryName();
            }
        };
    }
}
