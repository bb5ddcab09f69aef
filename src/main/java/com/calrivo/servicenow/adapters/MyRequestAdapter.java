/*
 * Lists the user's service requests, where each row shows the request number, the short
 * description's display value, an approval label and a colored status indicator. setRequestList
 * copies the requests and redraws the list. getView reuses rows through a ViewHolder and maps the
 * approval string to a label and color, ignoring case. The approval handling matches
 * MyHRCaseAdapter value for value.
 */
package com.calrivo.servicenow.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrivo.servicenow.R;
import com.calrivo.servicenow.db.models.MyRequest;

import java.util.ArrayList;
import java.util.List;

public class MyRequestAdapter extends BaseAdapter {
    /**
     * A final list that the adapter owns. setRequestList refills it in place instead of replacing
     * the reference.
     */
    private final List<MyRequest> mReqList = new ArrayList<>(0);
    private LayoutInflater mInflater;
    private Context mContext;

    public MyRequestAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContext = context;
    }

    public void setRequestList(List<MyRequest> reqList) {
        mReqList.clear();
        // Clearing runs before this check, so passing null gives an empty list.
        if (reqList != null) {
            mReqList.addAll(reqList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mReqList.size();
    }

    @Override
    public MyRequest getItem(int i) {
        return mReqList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id and carries no identity of the request.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // New rows look up their four child views once and store them in the tag; recycled rows
        // fetch the stored holder.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.request_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.number = convertView.findViewById(R.id.number);
            viewHolder.shortDescription = convertView.findViewById(R.id.shotrDescription);
            viewHolder.approval = convertView.findViewById(R.id.approval);
            viewHolder.statusIndicator = convertView.findViewById(R.id.approval_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MyRequest myRequest = mReqList.get(position);
        viewHolder.number.setText(myRequest.getNumber());
        // The short description is an object whose display value is shown. It must not be null, or
        // calling getDisplayValue throws.
        viewHolder.shortDescription.setText(myRequest.getShortDescription().getDisplayValue());
        // getApproval must not be null. Each bind clears the label and gives the row its own copy
        // of the indicator in its neutral color, so recoloring one row leaves the others alone, and
        // an empty value, or one not matched below, shows no label and the neutral color.
        viewHolder.approval.setText(null);
        viewHolder.statusIndicator.setBackground(mContext.getDrawable(R.drawable.lists_approval_indicator).mutate());
        if (!myRequest.getApproval().isEmpty()) {
            // Comparison ignores case. Each recognized value sets a label from string resources
            // and recolors this row's indicator.
            if (myRequest.getApproval().equalsIgnoreCase("requested")) {
                viewHolder.approval.setText(mContext.getResources().getString(R.string.requested));
                // The indicator background must be a GradientDrawable, or this cast throws
                // ClassCastException.
                GradientDrawable indicatorBackground = (GradientDrawable) viewHolder.statusIndicator.getBackground();
                indicatorBackground.setColor(Color.parseColor("#FFB400"));
            } else if (myRequest.getApproval().equalsIgnoreCase("not requested")) {
                viewHolder.approval.setText(mContext.getResources().getString(R.string.notrequest));
                GradientDrawable indicatorBackground = (GradientDrawable) viewHolder.statusIndicator.getBackground();
                indicatorBackground.setColor(Color.parseColor("#5CE1ED"));
            } else if (myRequest.getApproval().equalsIgnoreCase("approved")) {
                viewHolder.approval.setText(mContext.getResources().getString(R.string.approved));
                GradientDrawable indicatorBackground = (GradientDrawable) viewHolder.statusIndicator.getBackground();
                indicatorBackground.setColor(Color.parseColor("#06D323"));
            } else if (myRequest.getApproval().equalsIgnoreCase("rejected")) {
                viewHolder.approval.setText(mContext.getResources().getString(R.string.rejected));
                GradientDrawable indicatorBackground = (GradientDrawable) viewHolder.statusIndicator.getBackground();
                indicatorBackground.setColor(Color.parseColor("#FF0000"));
            } else if (myRequest.getApproval().equalsIgnoreCase("not yet requested")) {
                viewHolder.approval.setText(mContext.getResources().getString(R.string.notrequest));
                GradientDrawable indicatorBackground = (GradientDrawable) viewHolder.statusIndicator.getBackground();
                indicatorBackground.setColor(Color.parseColor("#5CE1ED"));
            }
        }
        return convertView;
    }

    /**
     * Caches the number, short description, approval and indicator views of one inflated row.
     */
    static class ViewHolder {
        private TextView number, shortDescription, approval;
        private ImageView statusIndicator;
    }
}
