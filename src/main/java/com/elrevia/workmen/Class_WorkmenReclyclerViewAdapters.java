/*
 * Shows four multi-select lists (sub categories, categories, cities and states), each built from
 * an adapter and its own view holder. Each adapter shows its model list as rows and reads each
 * row's string id as an int. It checks a row's box when the caller's SparseBooleanArray holds that
 * id. Tapping a row toggles the id in that same array, and a new pick is refused with a Toast once
 * the array already holds the limit. The array is stored by reference and changed in place, so the
 * caller sees the selection through its own reference or through
 * getSparseBooleanArrayselectedItems.
 */
package com.elrevia.workmen;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elrevia.R;
import com.elrevia.models.Model_Spinner_Category;
import com.elrevia.models.Model_Spinner_City;
import com.elrevia.models.Model_Spinner_State;
import com.elrevia.models.Model_Spinner_SubCategory;

import java.util.ArrayList;

public class Class_WorkmenReclyclerViewAdapters {

    /**
     * Adapter for sub category rows. Selection is keyed by the parsed sub category id, not by row
     * position, so an id stays selected even if the list is rebuilt in another order.
     */
    public static class RecyclerViewAdapterSubCategory extends RecyclerView.Adapter<RecyclerViewHolderSubCategory>
    {

        private Context context;
        /**
         * Caller-owned map from id to true; an id is selected only while it is present, since
         * deselecting deletes the key rather than storing false.
         */
        private SparseBooleanArray sparseBooleanArrayselectedItems;
        ArrayList<Model_Spinner_SubCategory> arrayListSubCategory;
        /**
         * Maximum number of ids the map may hold; with 0 no row can ever be selected, though ids
         * already in the map can still be removed.
         */
        int limitSubCategory;

        public RecyclerViewAdapterSubCategory(Context contextArg, ArrayList<Model_Spinner_SubCategory> arrayList_SubCategory, SparseBooleanArray sparseBooleanArray_SubCategory, int subCategoryLimit)
        {
            arrayListSubCategory = arrayList_SubCategory;
            sparseBooleanArrayselectedItems = sparseBooleanArray_SubCategory;
            context = contextArg;
            limitSubCategory = subCategoryLimit;
        }

        /**
         * Returns the same instance passed to the constructor, not a copy, so it reflects every
         * tap made so far.
         */
        public SparseBooleanArray getSparseBooleanArrayselectedItems()
        {
            return sparseBooleanArrayselectedItems;
        }

        @Override
        public int getItemCount()
        {
            // A null list shows zero rows, so onBindViewHolder is never called with a null list.
            return ( (arrayListSubCategory != null) ? arrayListSubCategory.size() : 0);
        }

        /**
         * RecyclerView only reuses a holder for the same view type, so returning the position
         * means a holder is never shared between two different rows.
         */
        @Override
        public int getItemViewType(int position)
        {
            //Each position gets its own view type
            return position;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolderSubCategory holder, final int position)
        {
            holder.alertTextView.setText(arrayListSubCategory.get(position).getSubCategoryName());

            // This parse is outside any try, so a non-numeric id throws NumberFormatException out
            // of binding itself.
            int subCategoryId = Integer.parseInt(arrayListSubCategory.get(position).getSubCategoryId());

            // Both branches are needed because a rebound holder may still show the checkbox state
            // from its last bind.
            if (sparseBooleanArrayselectedItems.get(subCategoryId, false)) {
                holder.alertCheckbox.setChecked(true);
            }
            else {
                holder.alertCheckbox.setChecked(false);
            }


            // The whole row is the click target; the listener captures this holder and position,
            // and each bind replaces the earlier listener.
            holder.rl_select_row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        // The id is read again at click time from the list, so the click acts on
                        // whatever item now sits at the captured position.
                        int subCategoryId = Integer.parseInt( arrayListSubCategory.get(position).getSubCategoryId() );

                        // Already selected: remove it. Removal is never blocked by the limit, so
                        // the user can always free a slot.
                        if (sparseBooleanArrayselectedItems.get(subCategoryId, false))
                        {
                            //--------delete the item
                            sparseBooleanArrayselectedItems.delete(subCategoryId);
                            holder.alertCheckbox.setChecked(false);
                        }
                        else
                        {
                            // Only additions are counted against the limit, e.g. with a limit of 3
                            // and ids 4, 7, 9 selected, tapping a fourth row shows the Toast and
                            // changes nothing.
                            if (sparseBooleanArrayselectedItems.size() >= limitSubCategory) {
                                Toast.makeText(context, "Only " + limitSubCategory + " Sub Categories can be selected..!", Toast.LENGTH_LONG).show();
                            } else {
                                // The map and the checkbox are updated together so the row matches
                                // the map without a rebind.
                                sparseBooleanArrayselectedItems.put(subCategoryId, true);
                                holder.alertCheckbox.setChecked(true);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // A failed parse or lookup is only logged; it happens before any change,
                        // so the selection is left as it was.
                        e.printStackTrace();
                    }

                }
            });

        }


        /**
         * viewType is the position here, but it is ignored: every row uses the same layout.
         */
        @Override
        public RecyclerViewHolderSubCategory onCreateViewHolder(ViewGroup parent, int viewType)
        {
            //This method inflates a layout from the xml and returns the viewholder
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multiple_spinner, parent, false);
            RecyclerViewHolderSubCategory objRecyclerViewHolderSubCategory = new RecyclerViewHolderSubCategory(view);
            return objRecyclerViewHolderSubCategory;
        }

    }


    /**
     * Holds the three views of list_item_multiple_spinner that the sub category adapter binds: the
     * label, the checkbox and the clickable row container.
     */
    public static class RecyclerViewHolderSubCategory extends RecyclerView.ViewHolder
    {
        TextView alertTextView;
        CheckBox alertCheckbox;
        /**
         * The container that receives the tap; the checkbox is only set from code to mirror the
         * map.
         */
        RelativeLayout rl_select_row;

        public RecyclerViewHolderSubCategory(View itemView) {
            super(itemView);
            alertTextView = (TextView)itemView.findViewById(R.id.alertTextView);
            alertCheckbox = (CheckBox)itemView.findViewById(R.id.alertCheckbox);

            rl_select_row = (RelativeLayout)itemView.findViewById(R.id.rl_select_row);
        }
    }


    /**
     * Same toggle-with-limit logic as the sub category adapter, but over Model_Spinner_Category
     * ids with its own map and limit.
     */
    public static class RecyclerViewAdapterCategory extends RecyclerView.Adapter<RecyclerViewHolderCategory>
    {

        private Context context;
        private SparseBooleanArray sparseBooleanArrayselectedItems;
        ArrayList<Model_Spinner_Category> arrayListCategory;
        /**
         * Categories have their own cap, separate from the sub category, city and state limits.
         */
        int limitCategory;

        public RecyclerViewAdapterCategory(Context contextArg, ArrayList<Model_Spinner_Category> arrayList_Category, SparseBooleanArray sparseBooleanArray_Category, int categoryLimit)
        {
            arrayListCategory = arrayList_Category;
            sparseBooleanArrayselectedItems = sparseBooleanArray_Category;
            context = contextArg;
            limitCategory = categoryLimit;
        }

        public SparseBooleanArray getSparseBooleanArrayselectedItems()
        {
            return sparseBooleanArrayselectedItems;
        }

        @Override
        public int getItemCount()
        {
            // An empty list and a null list both give zero rows.
            return ( (arrayListCategory != null) ? arrayListCategory.size() : 0);
        }

        @Override
        public int getItemViewType(int position)
        {
            //Each position gets its own view type
            return position;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolderCategory holder, final int position)
        {
            holder.alertTextView.setText(arrayListCategory.get(position).getCategoryName());

            // Non-numeric category ids fail here while binding, not later in the click handler.
            int category_id = Integer.parseInt(arrayListCategory.get(position).getCategoryId());

            if (sparseBooleanArrayselectedItems.get(category_id, false)) {
                holder.alertCheckbox.setChecked(true);
            }
            else {
                holder.alertCheckbox.setChecked(false);
            }


            holder.rl_select_row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        int category_id = Integer.parseInt( arrayListCategory.get(position).getCategoryId() );

                        // Present means selected. Duplicate ids in the list would share one entry,
                        // and the other row's checkbox would only change on its next bind.
                        if (sparseBooleanArrayselectedItems.get(category_id, false))
                        {
                            //--------delete the item
                            sparseBooleanArrayselectedItems.delete(category_id);
                            holder.alertCheckbox.setChecked(false);
                        }
                        else
                        {
                            // Compares the current map size, not the row count, e.g. a limit of 2
                            // with one id stored still lets one more category in.
                            if (sparseBooleanArrayselectedItems.size() >= limitCategory) {
                                Toast.makeText(context, "Only " + limitCategory + " categories can be selected..!", Toast.LENGTH_LONG).show();
                            } else {
                                sparseBooleanArrayselectedItems.put(category_id, true);
                                holder.alertCheckbox.setChecked(true);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });

        }


        /**
         * Inflated without attaching to the parent; RecyclerView adds the view itself.
         */
        @Override
        public RecyclerViewHolderCategory onCreateViewHolder(ViewGroup parent, int viewType)
        {
            //This method inflates a layout from the xml and returns the viewholder
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multiple_spinner, parent, false);
            RecyclerViewHolderCategory objRecyclerViewHolderCategory = new RecyclerViewHolderCategory(view);
            return objRecyclerViewHolderCategory;
        }

    }


    /**
     * Finds the category row's views once at creation so binding does not search the view tree
     * again.
     */
    public static class RecyclerViewHolderCategory extends RecyclerView.ViewHolder
    {
        TextView alertTextView;
        CheckBox alertCheckbox;
        RelativeLayout rl_select_row;

        public RecyclerViewHolderCategory(View itemView) {
            super(itemView);
            alertTextView = (TextView)itemView.findViewById(R.id.alertTextView);
            alertCheckbox = (CheckBox)itemView.findViewById(R.id.alertCheckbox);

            rl_select_row = (RelativeLayout)itemView.findViewById(R.id.rl_select_row);
        }
    }


    /**
     * City list adapter; it follows the same pattern keyed by parsed city ids, with its own limit
     * and Toast text.
     */
    public static class RecyclerViewAdapterCities extends RecyclerView.Adapter<RecyclerViewHolderCities>
    {

        private Context context;
        private SparseBooleanArray sparseBooleanArrayselectedItems;
        ArrayList<Model_Spinner_City> arrayListCity;
        /**
         * City cap, checked before each new city is added, never on removal.
         */
        int limitCity;

        public RecyclerViewAdapterCities(Context contextArg, ArrayList<Model_Spinner_City> arrayList_City, SparseBooleanArray sparseBooleanArray_City, int cityLimit)
        {
            arrayListCity = arrayList_City;
            sparseBooleanArrayselectedItems = sparseBooleanArray_City;
            context = contextArg;
            limitCity = cityLimit;
        }

        public SparseBooleanArray getSparseBooleanArrayselectedItems()
        {
            return sparseBooleanArrayselectedItems;
        }

        @Override
        public int getItemCount()
        {
            return ( (arrayListCity != null) ? arrayListCity.size() : 0);
        }

        @Override
        public int getItemViewType(int position)
        {
            //Each position gets its own view type
            return position;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolderCities holder, final int position)
        {
            holder.alertTextView.setText(arrayListCity.get(position).getCityName());

            // Parsed city id, used only to decide the initial checkbox state for this bind.
            int city_id = Integer.parseInt(arrayListCity.get(position).getCityId());

            if (sparseBooleanArrayselectedItems.get(city_id, false)) {
                holder.alertCheckbox.setChecked(true);
            }
            else {
                holder.alertCheckbox.setChecked(false);
            }


            holder.rl_select_row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        int city_id = Integer.parseInt( arrayListCity.get(position).getCityId() );

                        // Unselected ids are absent from the map, so get with the false default
                        // covers both never-picked and removed cities.
                        if (sparseBooleanArrayselectedItems.get(city_id, false))
                        {
                            //--------delete the item
                            sparseBooleanArrayselectedItems.delete(city_id);
                            holder.alertCheckbox.setChecked(false);
                        }
                        else
                        {
                            // At the cap, the tap only shows a long Toast; the map and the
                            // checkbox stay untouched.
                            if (sparseBooleanArrayselectedItems.size() >= limitCity) {
                                Toast.makeText(context, "Only " + limitCity + " cities can be selected..!", Toast.LENGTH_LONG).show();
                            } else {
                                sparseBooleanArrayselectedItems.put(city_id, true);
                                holder.alertCheckbox.setChecked(true);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });

        }


        /**
         * Cities reuse the shared row layout, so these rows look the same as the category rows.
         */
        @Override
        public RecyclerViewHolderCities onCreateViewHolder(ViewGroup parent, int viewType)
        {
            //This method inflates a layout from the xml and returns the viewholder
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multiple_spinner, parent, false);
            RecyclerViewHolderCities objRecyclerViewHolderCities = new RecyclerViewHolderCities(view);
            return objRecyclerViewHolderCities;
        }

    }


    /**
     * The city holder keeps the same three view references as the other holders, looked up by the
     * same ids.
     */
    public static class RecyclerViewHolderCities extends RecyclerView.ViewHolder
    {
        TextView alertTextView;
        CheckBox alertCheckbox;
        RelativeLayout rl_select_row;

        public RecyclerViewHolderCities(View itemView) {
            super(itemView);
            alertTextView = (TextView)itemView.findViewById(R.id.alertTextView);
            alertCheckbox = (CheckBox)itemView.findViewById(R.id.alertCheckbox);

            rl_select_row = (RelativeLayout)itemView.findViewById(R.id.rl_select_row);
        }
    }


    /**
     * State list adapter (named RecyclerViewAdapterSates), keyed by parsed state ids and capped by
     * limitState.
     */
    public static class RecyclerViewAdapterSates extends RecyclerView.Adapter<RecyclerViewHolderStates>
    {

        private Context context;
        private SparseBooleanArray sparseBooleanArrayselectedItems;
        ArrayList<Model_Spinner_State> arrayListState;
        /**
         * State cap. The Toast message includes this number, so it shows the cap in force.
         */
        int limitState;

        public RecyclerViewAdapterSates(Context contextArg, ArrayList<Model_Spinner_State> arrayList_State, SparseBooleanArray sparseBooleanArray_State, int stateLimit)
        {
            arrayListState = arrayList_State;
            sparseBooleanArrayselectedItems = sparseBooleanArray_State;
            context = contextArg;
            limitState = stateLimit;
        }

        public SparseBooleanArray getSparseBooleanArrayselectedItems()
        {
            return sparseBooleanArrayselectedItems;
        }

        @Override
        public int getItemCount()
        {
            return ( (arrayListState != null) ? arrayListState.size() : 0);
        }

        @Override
        public int getItemViewType(int position)
        {
            //Each position gets its own view type
            return position;
        }

        @Override
        public void onBindViewHolder(final RecyclerViewHolderStates holder, final int position)
        {
            holder.alertTextView.setText(arrayListState.get(position).getStateName());

            // The int key must match the key the caller used when it prefilled the map, or those
            // states show unchecked.
            int state_id = Integer.parseInt(arrayListState.get(position).getStateId());

            if (sparseBooleanArrayselectedItems.get(state_id, false)) {
                holder.alertCheckbox.setChecked(true);
            }
            else {
                holder.alertCheckbox.setChecked(false);
            }


            holder.rl_select_row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        int state_id = Integer.parseInt( arrayListState.get(position).getStateId() );

                        // Same toggle as the other adapters: remove the id if present, otherwise
                        // add it if there is room.
                        if (sparseBooleanArrayselectedItems.get(state_id, false))
                        {
                            //--------delete the item
                            sparseBooleanArrayselectedItems.delete(state_id);
                            holder.alertCheckbox.setChecked(false);
                        }
                        else
                        {
                            // e.g. with a limit of 1 and one state chosen, another state is
                            // blocked until the first is tapped off.
                            if (sparseBooleanArrayselectedItems.size() >= limitState) {
                                Toast.makeText(context, "Only " + limitState + " states can be selected..!", Toast.LENGTH_LONG).show();
                            } else {
                                sparseBooleanArrayselectedItems.put(state_id, true);
                                holder.alertCheckbox.setChecked(true);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });

        }


        /**
         * Called once per position, because each position is its own view type.
         */
        @Override
        public RecyclerViewHolderStates onCreateViewHolder(ViewGroup parent, int viewType)
        {
            //This method inflates a layout from the xml and returns the viewholder
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_multiple_spinner, parent, false);
            RecyclerViewHolderStates objRecyclerViewHolderStates = new RecyclerViewHolderStates(view);
            return objRecyclerViewHolderStates;
        }

    }


    /**
     * The state holder gives the bind and click code direct access to the label, the checkbox and
     * the row container.
     */
    public static class RecyclerViewHolderStates extends RecyclerView.ViewHolder
    {
        TextView alertTextView;
        CheckBox alertCheckbox;
        RelativeLayout rl_select_row;

        public RecyclerViewHolderStates(View itemView) {
            super(itemView);
            alertTextView = (TextView)itemView.findViewById(R.id.alertTextView);
            alertCheckbox = (CheckBox)itemView.findViewById(R.id.alertCheckbox);

            rl_select_row = (RelativeLayout)itemView.findViewById(R.id.rl_select_row);
        }
    }


}
