/*
 * Binds Catalogue entries to list rows, reusing each row's inflated views through a holder stored
 * as the view's tag. setCatalogueList copies the given entries into the adapter's own list and
 * notifies, so later changes to the caller's list show only after it is set again. Row ids are
 * plain positions, and icons load asynchronously through Picasso from a fixed host.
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
import com.calrivo.servicenow.db.models.Catalogue;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the catalogue category list: title, description and image of each category, in the
 * order of the list it is given (the screen reads its click position from that same list).
 */
public class CatalogueCategoryAdapter extends BaseAdapter {

    /**
     * The adapter owns this copy; it starts empty, so getCount is 0 until a list is set.
     */
    private final List<Catalogue> mCatalogueList = new ArrayList<>(0);
    private Context mContext;
    private LayoutInflater mInflater;

    public CatalogueCategoryAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces the whole contents; a null list leaves the adapter empty rather than failing.
     */
    public void setCatalogueList(List<Catalogue> catalogueList) {
        mCatalogueList.clear();
        if (catalogueList != null) {
            mCatalogueList.addAll(catalogueList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCatalogueList.size();
    }

    @Override
    public Catalogue getItem(int i) {
        return mCatalogueList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids are not stable across setCatalogueList calls.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated only when nothing is recycled; passing parent with attachToRoot
        // false applies its layout params without adding the row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.catalogue_category_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleTextView = convertView.findViewById(R.id.catalogue_category_adapter_title_tv);
            viewHolder.desTextView = convertView.findViewById(R.id.catalogue_category_adapter_des_tv);
            viewHolder.image = convertView.findViewById(R.id.catalogue_category_adapter_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Catalogue catalogue = mCatalogueList.get(position);
        viewHolder.titleTextView.setText(catalogue.getTitle());

        // An empty or null description is GONE so the row closes up; the text is still set below
        // so a reused row never keeps earlier text.
        if (catalogue.getDescription() != null && !catalogue.getDescription().isEmpty()) {
            viewHolder.desTextView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.desTextView.setVisibility(View.GONE);
        }
        viewHolder.desTextView.setText(catalogue.getDescription());
        if (catalogue.getIcon() != null && !catalogue.getIcon().isEmpty()) {
            viewHolder.image.setVisibility(View.VISIBLE);
            // The image value is appended as a path to the fixed host.
            Picasso.with(mContext).load("https://demo-instance.example/" + catalogue.getIcon()).into(viewHolder.image);
        } else {
            // INVISIBLE, not GONE, so rows without an icon keep the same width as rows with one.
            viewHolder.image.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the three child views so each bind skips the findViewById lookups.
     */
    static class ViewHolder {
        private TextView titleTextView, desTextView;
        private ImageView image;
    }
}
