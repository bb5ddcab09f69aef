/*
 * Binds CatalogueItem entries to list rows, reusing each row's inflated views through a holder
 * stored as the view's tag. setCatalogueItemList copies the given items into the adapter's own
 * list and notifies, so the caller's list can change afterwards without affecting what is shown.
 * Row ids are plain positions, and icons load asynchronously through Picasso from a fixed host.
 */
package com.calrivo.servicenow.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.calrivo.servicenow.R;
import com.calrivo.servicenow.db.models.CatalogueItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the items of one catalogue category: name, short description and icon of each
 * item, in the order of the list it is given.
 */
public class CatalogueCategoryItemAdapter extends BaseAdapter {

    /**
     * Owned copy of the items; empty until setCatalogueItemList runs, so getCount is 0 at first.
     */
    private final List<CatalogueItem> mCatalogueItemList = new ArrayList<>(0);
    private Context mContext;
    private LayoutInflater mInflater;

    public CatalogueCategoryItemAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Clears before adding, so each call replaces rather than appends; null leaves the list empty.
     */
    public void setCatalogueItemList(List<CatalogueItem> catalogueItems) {

        mCatalogueItemList.clear();

        if (catalogueItems != null) {
            mCatalogueItemList.addAll(catalogueItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCatalogueItemList.size();
    }

    @Override
    public CatalogueItem getItem(int i) {
        return mCatalogueItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Position doubles as the id, so an id refers to a different item after the list is
        // replaced.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate only when the list offers no recycled row; otherwise the holder from the tag is
        // reused.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.catalogue_category_item_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = convertView.findViewById(R.id.catalogue_category_item_adapter_name_tv);
            viewHolder.desTextView = convertView.findViewById(R.id.catalogue_category_item_adapter_des_tv);
            viewHolder.image = convertView.findViewById(R.id.catalogue_category_item_adapter_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CatalogueItem catalogueItem = mCatalogueItemList.get(position);
        viewHolder.nameTextView.setText(catalogueItem.getName());


        // A null or empty short description hides the view with GONE; both branches set the text
        // so a recycled row drops its previous value.
        if (catalogueItem.getShortDescription() != null && !catalogueItem.getShortDescription().isEmpty()) {
            viewHolder.desTextView.setVisibility(View.VISIBLE);
            viewHolder.desTextView.setText(catalogueItem.getShortDescription());
        } else {
            viewHolder.desTextView.setVisibility(View.GONE);
            viewHolder.desTextView.setText(catalogueItem.getShortDescription());
        }
        if (catalogueItem.getIcon() != null && !catalogueItem.getIcon().isEmpty()) {
            viewHolder.image.setVisibility(View.VISIBLE);
            // The icon value is appended as a path to the fixed host before loading.
            Picasso.with(mContext).load("https://demo-instance.example/" + catalogueItem.getIcon()).into(viewHolder.image);
        } else {
            // INVISIBLE keeps the icon's space, so names stay aligned across rows with and without
            // icons.
            viewHolder.image.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }


    static class ViewHolder {
        private TextView nameTextView, desTextView;
        private ImageView image;
    }
}
