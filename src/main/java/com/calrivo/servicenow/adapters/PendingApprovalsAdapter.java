/*
 * Feeds a list of pending approval records into rows of an Android list view. The caller passes
 * records to setPendingApprovalsList, which copies them into the adapter's own list and asks the
 * view to redraw. The view then calls getCount and getView for each visible row. Rows are
 * recycled: a new row is inflated only when none is offered for reuse. Its text views are cached
 * in a ViewHolder stored as the row's tag, so later binds skip the lookups.
 */
package com.calrivo.servicenow.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrivo.servicenow.R;
import com.calrivo.servicenow.db.models.PendingApprovals;
import com.calrivo.servicenow.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class PendingApprovalsAdapter extends BaseAdapter {

    /**
     * Owned by the adapter, and callers' lists are copied into it, so later changes to a passed
     * list do not show until the setter is called again.
     */
    private final List<PendingApprovals> mPendingApprovalsList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public PendingApprovalsAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setPendingApprovalsList(List<PendingApprovals> pendingApprovalsList) {
        // Clearing comes first, so a null argument leaves an empty list; getCount then returns 0
        // and no rows are drawn.
        mPendingApprovalsList.clear();
        if (pendingApprovalsList != null) {
            mPendingApprovalsList.addAll(pendingApprovalsList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPendingApprovalsList.size();
    }

    @Override
    public PendingApprovals getItem(int position) {
        return mPendingApprovalsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the record, once the list
        // is replaced.
        return position;
    }

    @Override
    public View getView(final int position,
                        View convertView,
                        ViewGroup parent) {

        ViewHolder viewHolder;
        View rowView = convertView;
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.pending_approvals_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.sysApproval = rowView.findViewById(R.id.pending_approval_adapter_sysapproval);
            viewHolder.taskType = rowView.findViewById(R.id.pending_approval_adapter_task_type);
            viewHolder.shortDes = rowView.findViewById(R.id.pending_approval_adapter_short_des);
            viewHolder.openedFor = rowView.findViewById(R.id.pending_approval_adapter_opened_for);
            viewHolder.openedAt = rowView.findViewById(R.id.pending_approval_adapter_opened_at);
            rowView.setTag(viewHolder);
        } else {
            // Only rows inflated above carry a ViewHolder tag, so any recycled row must have come
            // from this adapter.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        PendingApprovals pendingApprovals = mPendingApprovalsList.get(position);
        viewHolder.sysApproval.setText(pendingApprovals.getSysapproval());
        viewHolder.taskType.setText(pendingApprovals.getTaskType());
        viewHolder.shortDes.setText(pendingApprovals.getShortDescription());
        viewHolder.openedFor.setText(pendingApprovals.getOpenedFor());
        // The opened-at time is held as a long and turned into display text by Util, while the
        // other fields go straight to setText.
        viewHolder.openedAt.setText(Util.getDateTimePendingApprovalFromLong(pendingApprovals.getOpenedAt()));
        return rowView;
    }

    static class ViewHolder {
        private TextView sysApproval;
        private TextView taskType;
        private TextView shortDes;
        private TextView openedFor;
        private TextView openedAt;
    }
}
