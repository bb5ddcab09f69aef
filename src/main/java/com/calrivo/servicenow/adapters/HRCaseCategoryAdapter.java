/*
 * Shows HR case categories in a list, where each row has a title, an optional description and an
 * optional icon loaded with Picasso. The constructor reads a list of allowed sys_id strings from
 * resources. setHRCaseList filters incoming cases against that list, copies the cases that pass
 * into the adapter's own list and asks the list view to redraw. getView then binds one row per
 * kept case and reuses inflated rows through a ViewHolder stored as the row's tag.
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
import com.calrivo.servicenow.db.models.HRCase;

import java.util.ArrayList;
import java.util.List;

public class HRCaseCategoryAdapter extends BaseAdapter {

    private final List<HRCase> mHRCaseList = new ArrayList<>(0);
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this array with the resource array, so the starting size of three
     * plays no part in filtering.
     */
    private String[] hardCodedHRCase = new String[3];

    public HRCaseCategoryAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        hardCodedHRCase = context.getResources().getStringArray(R.array.hard_code_hr_case_sys_id);
    }

    /**
     * Keeps only the cases whose sys_id is in the hard-coded list; a null entry
     * in that list stops the check and keeps the case.
     */
    public void setHRCaseList(List<HRCase> hrCaseList) {
        // Clearing first makes each call replace the shown cases rather than add to them.
        mHRCaseList.clear();
        for(int j=0;j<hrCaseList.size();j++)
        {
            String sysid=hrCaseList.get(j).getSysId();
            boolean isNotListed=false;
            // isNotListed ends true only when the loop runs to the end without a break, that is,
            // when no entry matched. With an empty array it stays false, so every case is kept.
            for(int i=0;i<hardCodedHRCase.length;i++)
            {
                if(hardCodedHRCase[i]==null)
                {
                    isNotListed=false;
                    break;
                }
                if(hardCodedHRCase[i].equals(sysid))
                {
                    isNotListed=false;
                    break;
                }
                isNotListed=true;
            }
            if(isNotListed)
            {
                // Rejected cases are removed from the caller's own list, so the caller sees it
                // shrink. Stepping j back makes the next pass check the case that slid into slot
                // j. For example, removing index 2 of five moves the old index 3 to 2, and j--
                // followed by the loop's j++ lands on 2 again.
                hrCaseList.remove(j);
                j--;
            }
        }
        if (hrCaseList != null) {
            // The filtered list is copied, so later changes to the caller's list do not reach the
            // adapter until this method runs again.
            mHRCaseList.addAll(hrCaseList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mHRCaseList.size();
    }

    @Override
    public HRCase getItem(int i) {
        return mHRCaseList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is only the position, so it names a different case after the list is replaced.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available. A new row is inflated, and its
        // child views are looked up once and cached in the tag; recycled rows reuse the cached
        // holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.hr_case_category_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleTextView = convertView.findViewById(R.id.hr_case_category_adapter_title_tv);
            viewHolder.desTextView = convertView.findViewById(R.id.hr_case_category_adapter_des_tv);
            viewHolder.image = convertView.findViewById(R.id.hr_case_category_adapter_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        HRCase hrCase = mHRCaseList.get(position);
        viewHolder.titleTextView.setText(hrCase.getTitle());

        // The hidden branch still sets the text, so a recycled row never keeps an earlier case's
        // description.
        if (hrCase.getDescription() != null && !hrCase.getDescription().isEmpty()) {
            viewHolder.desTextView.setVisibility(View.VISIBLE);
            viewHolder.desTextView.setText(hrCase.getDescription());
        } else {
            viewHolder.desTextView.setVisibility(View.GONE);
            viewHolder.desTextView.setText(hrCase.getDescription());
        }
        if (hrCase.getIcon() != null && !hrCase.getIcon().isEmpty()) {
            viewHolder.image.setVisibility(View.VISIBLE);

            // The icon value is appended to a fixed base URL and loaded into the image view in the
            // background.
            Picasso.with(mContext).load("https://demo-instance.example/" + hrCase.getIcon()).into(viewHolder.image);
        } else {
            // INVISIBLE, unlike GONE, keeps the space the icon takes in the layout.
            viewHolder.image.setVisibility(View.INVISIBLE);

        }
        return convertView;
    }


    /**
     * Caches the row's child views, so recycled rows skip repeated findViewById lookups.
     */
    static class ViewHolder {
        private TextView titleTextView, desTextView;
        private ImageView image;
    }
}
