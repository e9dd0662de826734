/*
 * Shows the user's saved shipping addresses as cards in a RecyclerView, backed by a list of
 * UserDetailPojo that the hosting AddressListActivity passes in. onCreateViewHolder inflates a
 * card and the ViewHolder looks up its views once. onBindViewHolder fills those views and wires
 * three click handlers: edit opens AddEditAddressActivity for a result, delete calls removeAt, and
 * tapping the card opens PlaceOrderActivity unless the adapter is in change-address mode. removeAt
 * changes the shared list, tells the RecyclerView, writes the remaining list to SessionData as
 * JSON under "USER_ADDRESS_LIST", and calls back into the activity once the list is empty.
 */
package com.tallavio.getnowat.adapter;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallavio.getnowat.AddEditAddressActivity;
import com.tallavio.getnowat.AddressListActivity;
import com.tallavio.getnowat.PlaceOrderActivity;
import com.tallavio.getnowat.R;
import com.tallavio.getnowat.model.UserDetailPojo;
import com.tallavio.getnowat.utility.SessionData;
import com.tallavio.getnowat.utility.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {
    private static final String TAG = "AddressAdapter";
    /**
     * This adapter's own screen; the static ViewHolder takes its typefaces from its row view.
     */
    private AddressListActivity context;
    /**
     * This is the caller's own list object, not a copy, so deletions made by removeAt are also
     * seen by whoever holds that list.
     */
    private List<UserDetailPojo> lstUserDetailPojoList;
    /**
     * When true, tapping a card does nothing and only the edit and delete buttons act. When false,
     * a tap starts placing an order with that address.
     */
    private boolean isChangeAddress;
    /**
     * Built from the activity in the constructor and used only by removeAt to persist the updated
     * list.
     */
    private SessionData sessionData;

    public AddressAdapter(AddressListActivity context, List<UserDetailPojo> lstUserDetailPojoList,boolean isChangeAddress) {

        this.context = context;
        this.lstUserDetailPojoList = lstUserDetailPojoList;
        this.isChangeAddress = isChangeAddress;
        this.sessionData = new SessionData(context);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // The parent is passed so the card gets layout params from the RecyclerView, and
        // attachToRoot is false because the RecyclerView adds the view itself.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.add_address_adapter, viewGroup, false);

        ViewHolder viewHolder = new ViewHolder(v);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final UserDetailPojo userDetailPojo = lstUserDetailPojoList.get(position);

        // The label counts from one, so position 0 shows "Address 1".
        viewHolder.addressCountTextView.setText("Address "+(position+1));
        viewHolder.nameTextView.setText(userDetailPojo.getFirst_name()+" "+userDetailPojo.getLast_name());
        // Joins address, city and postal code with bare commas: street "A", city "B" and code "C"
        // show as "A,B,C".
        viewHolder.addressTextView.setText(userDetailPojo.getShipping_address()+","+userDetailPojo.getShipping_city()+","+userDetailPojo.getShipping_postal_code());

        viewHolder.phoneTextView.setText("Ph:"+userDetailPojo.getShipping_phone());

      // Both branches set visibility, because a recycled holder would otherwise keep the
      // visibility it had for the previous address.
      if(!Utils.isNullString(userDetailPojo.getEmail_id())){
          viewHolder.emailTextView.setText(userDetailPojo.getEmail_id());
          viewHolder.emailTextView.setVisibility(View.VISIBLE);
      }else{
          viewHolder.emailTextView.setVisibility(View.GONE);
      }

      // When a phone is present, this branch writes the bare number, replacing the "Ph:" text set
      // above.
      if(!Utils.isNullString(userDetailPojo.getShipping_phone())){
          viewHolder.phoneTextView.setText(userDetailPojo.getShipping_phone());
          viewHolder.phoneTextView.setVisibility(View.VISIBLE);
      }else{
          viewHolder.phoneTextView.setVisibility(View.GONE);
      }

        // Listeners are reset on every bind, so each one captures this row's pojo and position
        // rather than those of the row the holder showed before.
        viewHolder.editAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AddEditAddressActivity.class);
                // Passing the pojo as an extra requires UserDetailPojo to be Serializable or
                // Parcelable.
                intent.putExtra("USER_ADDRESS",userDetailPojo);
                intent.putExtra("EDIT_POSITION",position);
                // REQUEST_CODE identifies this edit when the result comes back to
                // AddressListActivity. EDIT_POSITION is the position captured at bind time.
                context.startActivityForResult(intent,AddressListActivity.REQUEST_CODE);

            }
        });

        viewHolder.deleteAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAt(position);
            }
        });

        viewHolder.addressCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In change-address mode the tap is ignored, so no order screen is opened.
                if(!isChangeAddress){
                    Intent intent = new Intent(context, PlaceOrderActivity.class);
                    intent.putExtra("USER_ADDRESS", userDetailPojo);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Removes one address from the list and from the saved session copy. Example with three
     * addresses: removeAt(1) drops the second, notifyItemRemoved(1) animates it out, and
     * notifyItemRangeChanged rebinds from position 1 on so the rows that moved up get new "Address
     * n" labels and positions.
     */
    public void removeAt(int position) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson serializes the
        // list as UserDetailPojo objects.
        Type listType = new TypeToken<List<UserDetailPojo>>(){}.getType();
        try{
            lstUserDetailPojoList.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, getItemCount());
            // The whole remaining list overwrites the stored value; an empty list is stored as
            // "[]".
            sessionData.setObjectAsString("USER_ADDRESS_LIST",new Gson().toJson(lstUserDetailPojoList,listType));
            // Only after the last address is gone does the activity get the setContinerVisibility
            // call.
            if(lstUserDetailPojoList.isEmpty()){
                context.setContinerVisibility();
            }
        }catch(IndexOutOfBoundsException e){
            // List.remove throws before changing anything, so on this path the list is untouched;
            // notifyDataSetChanged then redraws every row from the current list.
            Utils.showLongToast(context, "Cannot delete address please try again");
            notifyDataSetChanged();
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return lstUserDetailPojoList.size();
    }

    /**
     * Static, so it holds no reference to the adapter; it only caches the card's child views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView addressCountTextView,nameTextView,addressTextView,emailTextView,phoneTextView;
        private ImageButton editAddress,deleteAddress;
        private CardView addressCardView;

        ViewHolder(View itemView) {
            super(itemView);
            addressCardView = (CardView) itemView.findViewById(R.id.add_adrs_act_cv);
            addressCountTextView = (TextView)itemView.findViewById(R.id.add_adrs_act_no_txt);
            nameTextView = (TextView)itemView.findViewById(R.id.add_adrs_act_bil_name);
            addressTextView = (TextView)itemView.findViewById(R.id.add_adrs_act_bil_add);
            emailTextView = (TextView)itemView.findViewById(R.id.add_adrs_act_email);
            phoneTextView = (TextView)itemView.findViewById(R.id.add_adrs_act_phone);
            editAddress = (ImageButton)itemView.findViewById(R.id.add_adrs_act_edit_btn);
            deleteAddress = (ImageButton)itemView.findViewById(R.id.add_adrs_act_delete_btn);
            // Only the five text views get the typeface; the buttons and card keep their defaults.
            addressCountTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
            nameTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
            addressTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
            emailTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
            phoneTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));

        }
    }
}
