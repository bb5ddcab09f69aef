/*
 * Lists the items inside one HR case category, where each row shows a name, an optional short
 * description and an optional remote icon. setHRCaseItemList replaces the adapter's copy of the
 * items and asks for a redraw. getView inflates a new row or reuses a recycled one and fills it
 * from the item at that position. Unlike the category adapter, this one filters nothing.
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
import com.calrivo.servicenow.db.models.HRCaseItem;

import java.util.ArrayList;
import java.util.List;

public class HRCaseCategoryItemAdapter extends BaseAdapter {

    private final List<HRCaseItem> mHRCaseItemList = new ArrayList<>(0);
    private Context mContext;
    private LayoutInflater mInflater;

    public HRCaseCategoryItemAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    public void setHRCaseItemList(List<HRCaseItem> hrCaseItems) {

        // The list is cleared before the null check, so passing null leaves the adapter empty.
        mHRCaseItemList.clear();

        if (hrCaseItems != null) {
            mHRCaseItemList.addAll(hrCaseItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mHRCaseItemList.size();
    }

    @Override
    public HRCaseItem getItem(int i) {
        return mHRCaseItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is only the position, not a value tied to the item itself.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows cache their child views in a ViewHolder tag; recycled rows read the holder back
        // instead of looking the views up again.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.hr_case_category_item_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = convertView.findViewById(R.id.hr_case_category_item_adapter_name_tv);
            viewHolder.desTextView = convertView.findViewById(R.id.hr_case_category_item_adapter_des_tv);
            viewHolder.image = convertView.findViewById(R.id.hr_case_category_item_adapter_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HRCaseItem hrCaseItem = mHRCaseItemList.get(position);
        viewHolder.nameTextView.setText(hrCaseItem.getName());


        if (hrCaseItem.getShortDescription() != null && !hrCaseItem.getShortDescription().isEmpty()) {
            viewHolder.desTextView.setVisibility(View.VISIBLE);
            viewHolder.desTextView.setText(hrCaseItem.getShortDescription());
        } else {
            // The text is still set while hidden, so a recycled row keeps no short description
            // from the item it showed before.
            viewHolder.desTextView.setVisibility(View.GONE);
            viewHolder.desTextView.setText(hrCaseItem.getShortDescription());
        }
        if (hrCaseItem.getIcon() != null && !hrCaseItem.getIcon().isEmpty()) {
            viewHolder.image.setVisibility(View.VISIBLE);
            // The icon value is appended to a fixed base URL and loaded with Picasso into this
            // row's image view.
            Picasso.with(mContext).load("https://demo-instance.example/" + hrCaseItem.getIcon()).into(viewHolder.image);
        } else {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            viewHolder.image.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }


    static class ViewHolder {
        private TextView nameTextView, desTextView;
        private ImageView image;
    }
}
