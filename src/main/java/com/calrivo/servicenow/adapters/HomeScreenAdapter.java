/*
 * Shows home screen menu entries and leaves out every NotificationMenuItemData entry from the list
 * it is given. The filtered list is fixed when the adapter is built. Each row shows a title taken
 * from a string resource and an icon whose drawable is found by name at run time.
 */
package com.calrivo.servicenow.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrivo.servicenow.R;
import com.calrivo.servicenow.menu.HomeScreenMenuItemData;
import com.calrivo.servicenow.menu.NotificationMenuItemData;

import java.util.ArrayList;
import java.util.List;

public class HomeScreenAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private Context mContext;
    private List<HomeScreenMenuItemData> mHomeScreenMenuItemDataList;

    public HomeScreenAdapter(Context context, List<HomeScreenMenuItemData> homeScreenMenuItemDataList) {
        mContext = context;
        // The given list must not be empty. Its size minus one becomes the starting capacity, and
        // ArrayList rejects a negative capacity. With five entries and one notification entry,
        // four are kept.
        mHomeScreenMenuItemDataList = new ArrayList<>(homeScreenMenuItemDataList.size() - 1);
        for (int i = 0; i < homeScreenMenuItemDataList.size(); i++) {
            HomeScreenMenuItemData homeScreenMenuItemData = homeScreenMenuItemDataList.get(i);
            // Notification entries are dropped here, so positions and getCount refer only to the
            // filtered list.
            if (!(homeScreenMenuItemData instanceof NotificationMenuItemData)) {
                mHomeScreenMenuItemDataList.add(homeScreenMenuItemData);
            }
        }
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mHomeScreenMenuItemDataList.size();
    }

    @Override
    public HomeScreenMenuItemData getItem(int i) {
        return mHomeScreenMenuItemDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The item is fetched before the recycle check because both the new-row path and the reuse
        // path bind it.
        HomeScreenMenuItemData homeScreenMenuItemData = mHomeScreenMenuItemDataList.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.home_screen_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = convertView.findViewById(R.id.home_screen_adapter_image_view);
            viewHolder.textview = convertView.findViewById(R.id.home_screen_adapter_text_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // getTitleResId is a string resource id, so setText(int) resolves it to text.
        viewHolder.textview.setText(homeScreenMenuItemData.getTitleResId());
        // The icon is stored as a string resource whose value is a drawable name. getIdentifier
        // turns that name into a drawable id and returns 0 when no drawable has that name.
        String menuIconPath = mContext.getString(homeScreenMenuItemData.getMenuIconName());
        int resId = mContext.getResources().getIdentifier(menuIconPath, "drawable", mContext.getPackageName());
        viewHolder.imageView.setImageResource(resId);
        return convertView;
    }

    private static class ViewHolder {
        private ImageView imageView;
        private TextView textview;
    }
}
