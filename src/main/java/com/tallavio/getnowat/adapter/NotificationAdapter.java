/*
 * Shows notifications in a RecyclerView, one card per NotificationPojo, with the coupon section
 * visible only when the notification carries a coupon code. Tapping a card changes its icon
 * according to the read flag and marks unread ones as read in the local database through DBHelper.
 * If there is a coupon code, the tap also copies it to the clipboard and confirms with a toast.
 * The ViewHolder finds the row views and sets their fonts once, and onBindViewHolder fills them
 * for each position and attaches the click listener.
 */
package com.tallavio.getnowat.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallavio.getnowat.R;
import com.tallavio.getnowat.model.DBHelper;
import com.tallavio.getnowat.model.NotificationPojo;
import com.tallavio.getnowat.utility.Utils;

import java.util.List;

/**
 * Adapter class to hold recycler view adapter
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    private static final String TAG = NotificationAdapter.class.getSimpleName();
    /**
     * This adapter's own screen, used for the clipboard and the toast.
     */
    private Context context;
    private List<NotificationPojo> lstNotificationPojo;
    /**
     * One DBHelper is created per adapter in the constructor and reused for every read update.
     */
    private DBHelper dbHelper;


    public NotificationAdapter(Context context, List<NotificationPojo> lstNotificationPojo) {
        this.context = context;
        this.lstNotificationPojo = lstNotificationPojo;
        dbHelper = new DBHelper(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // infalte the item Layout
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.notification_adapter, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder; // view holder for adapter
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        // set the data in items
        // get the data model based on position
        final NotificationPojo notificationPojo = lstNotificationPojo.get(position);
        // Each bind replaces the card's click listener, so a recycled card always acts on the
        // notification it currently shows.
        viewHolder.titleTextView.setText(notificationPojo.getTitle());
        viewHolder.descTextView.setText(notificationPojo.getDescription());
        // Rows without a coupon code hide the whole coupon section with GONE, so it takes no
        // space. Visibility is set in both cases, so a recycled row never keeps the previous row's
        // state.
        if(!Utils.isNullString(notificationPojo.getCouponCode())){
            viewHolder.codeTextView.setText(notificationPojo.getCouponCode());
            viewHolder.couponCodeayout.setVisibility(View.VISIBLE);
        }else{
            viewHolder.couponCodeayout.setVisibility(View.GONE);
        }
        viewHolder.notificationCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An isRead value of exactly "0" counts as unread: the icon switches to the normal
                // launcher icon and the id is passed to updateMsgRead. Any other value shows the
                // grey icon. The flag is read from the object captured at bind time, and this code
                // changes it only through DBHelper. A null flag makes equals throw
                // NullPointerException.
                if(notificationPojo.getIsRead().equals("0")){
                    viewHolder.iconImageView.setImageResource(R.mipmap.ic_launcher);
                    dbHelper.updateMsgRead(notificationPojo.getId()); // updating notification is read
                }else{
                    viewHolder.iconImageView.setImageResource(R.mipmap.ic_launcher_grey);
                }
                if(!Utils.isNullString(notificationPojo.getCouponCode())){
                    copyTextToClipBoard(notificationPojo);
                }

            }
        });

    }

    private void copyTextToClipBoard(final NotificationPojo notificationPojo)
    {
        // Uses android.text.ClipboardManager, whose setText puts the coupon code on the clipboard
        // as plain text, then shows a short toast.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(notificationPojo.getCouponCode());
        Toast.makeText(context,"Coupon code copied to clipboard!",Toast.LENGTH_SHORT).show();
    }


    @Override
    public int getItemCount() {
        // The count follows the list passed to the constructor, which is held by reference rather
        // than copied.
        return lstNotificationPojo.size();
    }

    /**
     * Static class to hold views
     */

    public static class ViewHolder extends RecyclerView.ViewHolder {

        // access the layout view here
        private CardView notificationCardView; // each row's view
        private TextView titleTextView; // title in row
        private TextView descTextView; // description
        private TextView codeTextView; // code
       
        private RelativeLayout couponCodeayout; // coupon code section
        /**
         * This adapter changes the icon only inside the click handler, not in onBindViewHolder.
         */
        private ImageView iconImageView; // notification icon


        /**
         * Typefaces are set once per holder, using the row view's context.
         */
        ViewHolder(View itemView) {

            // super must run first; it stores itemView for RecyclerView before the child views are
            // looked up.
            super(itemView);
            // find views from resource files

            notificationCardView = (CardView) itemView.findViewById(R.id.noti_adp_cv);
            titleTextView = (TextView) itemView.findViewById(R.id.noti_title);
            descTextView = (TextView) itemView.findViewById(R.id.noti_desc);
            codeTextView = (TextView) itemView.findViewById(R.id.noti_code);
            couponCodeayout = (RelativeLayout) itemView.findViewById(R.id.noti_adp_action_ll);
            iconImageView = (ImageView) itemView.findViewById(R.id.noti_icon_iv);

            // set the font for text views
            titleTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
            descTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
            codeTextView.setTypeface(Utils.getOpneSansRegular(itemView.getContext()));
        }
    }
}
