/*
 * Shows notifications in a RecyclerView, where each row shows the title, short description,
 * priority and creator. setNotificationList replaces the adapter's copy and redraws every row.
 * onCreateViewHolder inflates a row, and NotificationHolder fills its text views through
 * ButterKnife annotations. onBindViewHolder then sets those views from the notification at the
 * given position.
 */
package com.calrivo.servicenow.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calrivo.servicenow.R;
import com.calrivo.servicenow.db.models.Notifications;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {

    /**
     * The adapter owns this list, and it is refilled in place by setNotificationList.
     */
    private List<Notifications> mNotificationsList = new ArrayList<>(0);

    private Context mContext;

    public NotificationAdapter(Context context) {
        mContext = context;
    }


    public void setNotificationList(List<Notifications> notificationsList) {
        mNotificationsList.clear();
        // A null argument leaves the list empty, because the clear has already run.
        if (notificationsList != null) {
            mNotificationsList.addAll(notificationsList);
        }
        // No finer-grained change is reported, so RecyclerView treats every item as changed and
        // rebinds all visible rows.
        notifyDataSetChanged();
    }


    @Override
    public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_adapter, parent, false);
        return new NotificationHolder(view);
    }

    @Override
    public void onBindViewHolder(NotificationHolder holder, int position) {
        // RecyclerView binds each holder again when the holder is reused, so all four fields are
        // overwritten here every time.
        Notifications notifications = mNotificationsList.get(position);
        holder.titleTextView.setText(notifications.getTitle());
        holder.shortDesTextView.setText(notifications.getShortDescription());
        holder.priorityTextView.setText(notifications.getPriority());
        holder.createdByTextView.setText(notifications.getCreated_by());
    }


    @Override
    public int getItemCount() {
        return mNotificationsList.size();
    }

    /**
     * The position is returned as the id. RecyclerView reads ids only when stable ids are switched
     * on through setHasStableIds.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter. The fields are
     * package-private because the binding class assigns them directly.
     */
    public class NotificationHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.notification_adapter_title_text_view)
        TextView titleTextView;
        @BindView(R.id.notification_adapter_short_des_text_view)
        TextView shortDesTextView;
        @BindView(R.id.notification_adapter_priority_text_view)
        TextView priorityTextView;
        @BindView(R.id.notification_adapter_created_by_text_view)
        TextView createdByTextView;

        public NotificationHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView. The Unbinder that ButterKnife.bind returns
            // is not kept.
            ButterKnife.bind(this, itemView);
        }


    }
}
