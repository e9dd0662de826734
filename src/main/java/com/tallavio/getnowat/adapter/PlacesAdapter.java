/*
 * Displays Address results in a list, one text line each, using its own row layout in place of the
 * simple item layout given to ArrayAdapter. getView inflates a row only when there is none to
 * reuse and keeps its TextView in a ViewHolder held in the view's tag. Recycled rows get their
 * holder back from that tag.
 */
package com.tallavio.getnowat.adapter;

import android.content.Context;
import android.location.Address;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tallavio.getnowat.R;
import com.tallavio.getnowat.utility.Utils;

import java.util.List;

/**
 * Adapter class to show list of places
 */

public class PlacesAdapter extends ArrayAdapter<Address> {

    private Context context;
    private List<Address> placesList;
    /**
     * view and holder are fields that every getView call overwrites, and only the values set in
     * the current call are used.
     */
    private View view;
    private ViewHolder holder;

    /**
     * Constructor class, calls on object creation
     * @param placesList: list of Address
     */

    public PlacesAdapter(Context context, List<Address> placesList) {
        super(context, android.R.layout.simple_list_item_1, placesList);
        this.context = context;
        this.placesList = placesList;
    }

    /**
     * Method to set the view for ListView
     */

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context
                            .LAYOUT_INFLATER_SERVICE);

            view = infalInflater.inflate(R.layout.places_adpter, null);
            holder = new ViewHolder();
            holder.lblPlaces = (TextView) view.findViewById(R.id.places_adp_name);

            view.setTag(holder);

        } else {
            view = convertView;
        }

        // The holder is read back from the tag on every call, which works for new rows and
        // recycled ones alike.
        holder = (ViewHolder) view.getTag();
        // set the data
        if (!Utils.isNull(placesList) && !placesList.isEmpty()) {
            Address placesAddress = placesList.get(position);
            String secondLine = placesAddress.getAddressLine(1);
            holder.lblPlaces.setText(placesAddress.getAddressLine(0) + (secondLine != null ? secondLine : ""));
        }
        return view;
    }


    /**
     * Holder class to hold views to improve performance
     */

    class ViewHolder {

        private TextView lblPlaces;
    }
}
