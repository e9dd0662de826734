/*
 * Lists order headers in a RecyclerView, one card per OrderData. Each card shows the order number,
 * billing name and address, last modified value and a coloured status. onBindViewHolder fills each
 * card and sets a click listener that opens OrderDetailActvity with the whole OrderData as an
 * extra. The ViewHolder fetches the font once and applies it to the label and value views.
 */
package com.tallavio.getnowat.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallavio.getnowat.OrderDetailActvity;
import com.tallavio.getnowat.R;
import com.tallavio.getnowat.model.OrderData;
import com.tallavio.getnowat.utility.Utils;

import java.util.List;

public class OrderHeaderAdapter extends RecyclerView.Adapter<OrderHeaderAdapter.ViewHolder> {


    private List<OrderData> lstOrderHeaderPojos;
    /**
     * This adapter's own screen; it is used for colours and starting activities.
     */
    private Context context;

    public OrderHeaderAdapter(Context context, List<OrderData> lstOrderHeaderPojos) {
        this.lstOrderHeaderPojos = lstOrderHeaderPojos;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return lstOrderHeaderPojos.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.orderheader_adapter, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder; // view holder for adapter
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {


        final OrderData orderHeaderPojo = lstOrderHeaderPojos.get(position);
        viewHolder.orderNumTextView.setText(orderHeaderPojo.getOrder_number());
        // First and last names are joined with a single space and shown as returned, with no check
        // for missing parts.
        viewHolder.nameBilTextView.setText(orderHeaderPojo.getFirst_name()+" "
                + orderHeaderPojo.getLast_name());
        // City and postal code each get a leading comma only when they are set, so the address
        // never ends in a stray comma. Address "A", city "B" and postal "C" give "A,B,C"; with no
        // city the result is "A,C".
        String cityBil ="";
        String postalCodeBil ="";
        if(!Utils.isNullString(orderHeaderPojo.getCity())){
            cityBil = ","+orderHeaderPojo.getCity();
        }
        if(!Utils.isNullString(orderHeaderPojo.getPostal_code())){
            postalCodeBil = ","+orderHeaderPojo.getPostal_code();
        }
        viewHolder.addressBilTextView.setText(orderHeaderPojo.getAddress()+cityBil+postalCodeBil);
        // The modified value is shown as stored, with no date formatting. Rows without it hide the
        // date with GONE.
        if(!Utils.isNullString(orderHeaderPojo.getModified())){
            viewHolder.dateTextView.setText(orderHeaderPojo.getModified());
            viewHolder.dateTextView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.dateTextView.setVisibility(View.GONE);
        }
        if(!Utils.isNullString(orderHeaderPojo.getStatus())){
            viewHolder.statusTextView.setText(orderHeaderPojo.getStatus());

            // Status matching is exact and case-sensitive: "pending" shows in orange and
            // "delivered" in green. Every other non-empty status, "Pending" included, shows in
            // red.
            if(orderHeaderPojo.getStatus().equals("pending")){
                viewHolder.statusTextView.setTextColor(context.getResources().
                        getColor(R.color.orange_dark));
            }else if(orderHeaderPojo.getStatus().equals("delivered")){
                viewHolder.statusTextView.setTextColor(context.getResources().
                        getColor(R.color.green_dark));
            }else{
                viewHolder.statusTextView.setTextColor(context.getResources().
                        getColor(R.color.red_dark));
            }
            viewHolder.statusTextView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.statusTextView.setVisibility(View.GONE);
        }

        // The listener captures the OrderData from this bind. Passing it to putExtra compiles only
        // because OrderData is Parcelable or Serializable. The receiving screen must read it under
        // the key "ORDER_HEADER".
        viewHolder.orderHeaderCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent  intent = new Intent(context,OrderDetailActvity.class);
                intent.putExtra("ORDER_HEADER",orderHeaderPojo);
                context.startActivity(intent);
            }
        });


    }

    /**
     * Static class to hold views
     */

    public static class ViewHolder extends RecyclerView.ViewHolder {


        private TextView orderNumTextView;
        private CardView orderHeaderCardView;
        private TextView nameBilTextView;
        private TextView addressBilTextView;
        private TextView dateTextView;
        private TextView statusTextView;

        ViewHolder(View itemView) {

            super(itemView);
            // find views from resource files

            Typeface typeface = Utils.getOpneSansRegular(itemView.getContext());
            // One Typeface is fetched per holder and shared by all styled views. The four label
            // views are styled but not kept as fields, since bind never changes them. The order
            // number value keeps the layout's font.
            orderNumTextView = (TextView) itemView.findViewById(R.id.ord_head_ord_no_txt);
            orderHeaderCardView = (CardView) itemView.findViewById(R.id.ord_head_ord_cv);
            nameBilTextView = (TextView) itemView.findViewById(R.id.ord_head_bil_name);
            addressBilTextView = (TextView) itemView.findViewById(R.id.ord_head_bil_add);
            dateTextView = (TextView) itemView.findViewById(R.id.ord_head_date);
            statusTextView = (TextView) itemView.findViewById(R.id.ord_head_status_txt);
            ((TextView) itemView.findViewById(R.id.ord_head_ord_no_lbl)).setTypeface(typeface);
            ((TextView) itemView.findViewById(R.id.ord_head_bil_lbl)).setTypeface(typeface);
            ((TextView) itemView.findViewById(R.id.ord_head_status_lbl)).setTypeface(typeface);
            ((TextView) itemView.findViewById(R.id.ord_head_date_lbl)).setTypeface(typeface);

            nameBilTextView.setTypeface(typeface);
            addressBilTextView.setTypeface(typeface);
            dateTextView.setTypeface(typeface);
            statusTextView.setTypeface(typeface);

        }
    }
}
