/*
 * Feeds an expandable list in which each group row is a LevelOneCategoryPojo from the group list,
 * and that group's children come from the map under that same group object as key. The list widget
 * asks for counts and items by position, then calls getGroupView and getChildView to build the
 * rows. getChildView reads the group's isStorefirst and isSpecial flags to decide which child type
 * to expect and how to show it. Children are held as plain Objects and can be store rows, special
 * category rows or subcategory rows, chosen per group. Group and child ids are just positions, and
 * ids are declared unstable.
 */
package com.tallavio.getnowat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavio.getnowat.R;
import com.tallavio.getnowat.model.LevelOneCategoryPojo;
import com.tallavio.getnowat.model.LevelTwoCategoryPojo;
import com.tallavio.getnowat.model.StorePojo;
import com.tallavio.getnowat.utility.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;
import java.util.List;

public class HomeAdapter extends BaseExpandableListAdapter {

    private String TAG = HomeAdapter.class.getSimpleName();


    private Context context;
    private List<LevelOneCategoryPojo> lstLevelOneCategoryPojosGroup;
    /**
     * Maps each group object to its child list. The element type of each list depends on that
     * group's isStorefirst and isSpecial flags, matching the casts made in getChildView.
     */
    private HashMap<LevelOneCategoryPojo, List<Object>> lstStoreChild;

    public HomeAdapter(Context context, List<LevelOneCategoryPojo> lstLevelOneCategoryPojosGroup,
                       HashMap<LevelOneCategoryPojo, List<Object>> lstStoreChild) {
        this.context = context;
        this.lstLevelOneCategoryPojosGroup = lstLevelOneCategoryPojosGroup;
        this.lstStoreChild = lstStoreChild;

    }

    @Override
    public int getGroupCount() {

        return lstLevelOneCategoryPojosGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group in the list must be a key of this map, matched by its equals and hashCode. A
        // missing key makes get return null, and the size call then throws NullPointerException.
        return lstStoreChild.get(lstLevelOneCategoryPojosGroup.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return lstLevelOneCategoryPojosGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Looks up the group's child list the same way getChildrenCount does, then indexes into
        // it. The caller must cast the result to the type the group's flags imply.
        return lstStoreChild.get(lstLevelOneCategoryPojosGroup.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the positions themselves, which is why hasStableIds reports false: after the
        // lists change, the same id can name a different item.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {


        LevelOneCategoryPojo levelOneCategoryPojo = (LevelOneCategoryPojo) getGroup(groupPosition);
        LayoutInflater infalInflater = (LayoutInflater) context
                .getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
        // Both branches inflate a fresh layout, so every group row starts from the layout's
        // defaults rather than from a recycled row's state.
        if (convertView == null) {
            convertView = infalInflater.inflate(R.layout.home_adp_group_view, null);
        } else {
            convertView = infalInflater.inflate(R.layout.home_adp_group_view, null);
        }

        TextView lblMainCatName = (TextView) convertView.findViewById(R.id.home_adp_grp_maincat_name);
        TextView lblSubCatName = (TextView) convertView.findViewById(R.id.home_adp_grp_subcat_name);
        ImageView iconArrow = (ImageView) convertView.findViewById(R.id.home_adp_grp_arrow_iv);
        ImageView backgroundImage = (ImageView) convertView.findViewById(R.id.home_adp_grp_iv);

        lblMainCatName.setTypeface(Utils.getOpneSansRegular(context));
        lblSubCatName.setTypeface(Utils.getOpneSansRegular(context));
        lblMainCatName.setText(levelOneCategoryPojo.getName());
        // The group's new_app_image name is appended to a fixed subcategory image path. Glide
        // shows the large preload drawable until the image arrives and caches both the source and
        // the resized copies on disk.
        Glide.with(context)
                .load("http://shop-images.example/img/subcategory/"+levelOneCategoryPojo.getNew_app_image())
                .placeholder(R.drawable.pre_loading_large)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(backgroundImage);
        // INVISIBLE rather than GONE keeps the subcategory line's space in the layout, whether or
        // not a subcategory name is set.
        if (!Utils.isNullString(levelOneCategoryPojo.getT_levelTwoCatname())) {
            lblSubCatName.setText("" + levelOneCategoryPojo.getT_levelTwoCatname());
            lblSubCatName.setVisibility(View.VISIBLE);
        } else {
            lblSubCatName.setVisibility(View.INVISIBLE);
        }
        // The arrow points down for an open group and right for a closed one.
        if (isExpanded) {
            iconArrow.setImageResource(R.drawable.ic_keyboard_arrow_down);
        } else {
            iconArrow.setImageResource(R.drawable.ic_keyboard_arrow_right);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {


        // With an empty child list nothing is bound, and the view is returned exactly as it was
        // passed in.
        if (!lstStoreChild.get(lstLevelOneCategoryPojosGroup.get(groupPosition)).isEmpty()) {
            StorePojo storePojo = null;
            LevelTwoCategoryPojo levelTwoCategoryPojo = null;
            LevelOneCategoryPojo levelOneCategoryPojo = null;
            // The flags are checked in order, so a group marked both store-first and special is
            // treated as store-first. Each cast must match what the map holds for that group, or
            // it throws ClassCastException.
            boolean isStoreFirst = lstLevelOneCategoryPojosGroup.get(groupPosition).isStorefirst();
            boolean isSpecial = lstLevelOneCategoryPojosGroup.get(groupPosition).isSpecial();
            if (isStoreFirst) {
                storePojo = (StorePojo) getChild(groupPosition, childPosition);
            } else if (isSpecial) {
                levelOneCategoryPojo = (LevelOneCategoryPojo) getChild(groupPosition, childPosition);
            } else {
                levelTwoCategoryPojo = (LevelTwoCategoryPojo) getChild(groupPosition,
                        childPosition);
            }


            // Unlike group rows, child rows reuse convertView. That is why each branch below sets
            // the image and offer views' visibility itself.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) context
                        .getSystemService(Context
                                .LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.home_adp_child_view, null);
            }

            TextView storeNameTextView = (TextView) convertView.findViewById(R.id.home_adp_chd_shop_name);
            TextView storeTimeTextView = (TextView) convertView.findViewById(R.id.home_adp_chd_delivery_time);
            ImageView categoryImageView = (ImageView) convertView.findViewById(R.id.home_adp_chd_iv);
            storeNameTextView.setTypeface(Utils.getOpneSansRegular(context));
            storeTimeTextView.setTypeface(Utils.getOpneSansRegular(context));


            if (isStoreFirst) {
                categoryImageView.setVisibility(View.GONE);
                storeNameTextView.setText(storePojo.getShop_name());
                // The offer shows only when it is set and is not the literal "empty". It is parsed
                // as a double and rounded, so "12.6" becomes "13 % Off". A non-numeric value makes
                // parseDouble throw NumberFormatException.
                if (!Utils.isNullString(storePojo.getBiggest_offer()) && !storePojo.getBiggest_offer().equals("empty")) {
                    storeTimeTextView.setText(Math.round(Double.parseDouble(storePojo.getBiggest_offer())) + " % Off");
                    storeTimeTextView.setVisibility(View.VISIBLE);
                } else {
                    storeTimeTextView.setVisibility(View.GONE);
                }
            } else if (isSpecial) {
                categoryImageView.setVisibility(View.GONE);
                storeNameTextView.setText(levelOneCategoryPojo.getName());
                storeTimeTextView.setVisibility(View.GONE);
            } else {
                // Subcategory rows are the only child rows that show an image. Its address is the
                // subcategory path plus getImage, and it uses the smaller product preload drawable
                // as a placeholder.
                storeNameTextView.setText(levelTwoCategoryPojo.getName());
                Glide.with(context)
                        .load("http://shop-images.example/img/subcategory/" + levelTwoCategoryPojo.getImage())
                        .placeholder(R.drawable.product_preload)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(categoryImageView);
                categoryImageView.setVisibility(View.VISIBLE);

                storeTimeTextView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
