/*
 * Fills a list view with second-level categories, each showing a name, a level-three category name
 * and a Glide-loaded image. getView reuses convertView when one is given. Otherwise it inflates
 * category_adapter and stores a new ViewHolder in the view's tag, so the findViewById lookups run
 * once per inflated view. The layout passed to the super constructor is not used by getView.
 */
package com.tallavio.getnowat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavio.getnowat.R;
import com.tallavio.getnowat.model.LevelTwoCategoryPojo;
import com.tallavio.getnowat.utility.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<LevelTwoCategoryPojo> {
    /**
     * The view and holder are fields, not locals, so each getView call overwrites them; only the
     * current call's values are used.
     */
    private View view;
    private Context context;
    private ViewHolder holder;
    private List<LevelTwoCategoryPojo> lstLevelTwoCategoryPojos;

    public CategoryAdapter(Context context , List<LevelTwoCategoryPojo> lstLevelTwoCategoryPojos){
        super(context, android.R.layout.simple_list_item_1,lstLevelTwoCategoryPojos);
        this.context = context;
        this.lstLevelTwoCategoryPojos = lstLevelTwoCategoryPojos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater  inflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null parent, the layout params of category_adapter's root element are not
                // applied.
                view = inflater.inflate(R.layout.category_adapter, null);
                final ViewHolder viewHolder = new ViewHolder();
                viewHolder.lblMainCategory = (TextView)view.findViewById(R.id.cat_adp_maincat_name);
                viewHolder.lblSubCategory = (TextView)view.findViewById(R.id.cat_adp_subcat_name);
                viewHolder.mainCatImageView = (ImageView)view.findViewById( R.id.cat_adp_iv);
                view.setTag(viewHolder);
            } else {
                view = convertView;
            }

        // The holder is read back from the tag in both branches: newly set above, or stored when
        // the reused view was first inflated.
        holder = (ViewHolder) view.getTag();

        // With a null or empty list, the view is returned without its text or image being set.
        if(!Utils.isNull(lstLevelTwoCategoryPojos) && !lstLevelTwoCategoryPojos.isEmpty()){
            LevelTwoCategoryPojo levelTwoCategoryPojo = lstLevelTwoCategoryPojos.get(position);
            holder.lblMainCategory.setText(levelTwoCategoryPojo.getName());
            holder.lblSubCategory.setText(levelTwoCategoryPojo.getT_levelThreeCatname());
            Glide.with(context).load("http://shop-images.example/img/subcategory/"+levelTwoCategoryPojo.getImage())
                    .placeholder(R.drawable.product_preload)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .centerCrop()
                    .into(holder.mainCatImageView);
        }
        return view;
    }

    class ViewHolder {
        private TextView lblMainCategory,lblSubCategory;
        private ImageView mainCatImageView;
    }
}
