/*
 * Lists the user's incidents, where each row shows the incident number, a short description and
 * the opening date. setIncidentList replaces the adapter's copy of the incidents and redraws the
 * list. getView reuses rows through a cached ViewHolder and turns the opened-at value into text
 * with Util.getDateTimeFromLong.
 */
package com.calrivo.servicenow.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrivo.servicenow.R;
import com.calrivo.servicenow.db.models.Incident;
import com.calrivo.servicenow.utils.Util;

import java.util.ArrayList;
import java.util.List;

public class MyIncidentsAdapter extends BaseAdapter {
    /**
     * The adapter owns this copy. The reference never changes, and only its contents are swapped
     * by setIncidentList.
     */
    private final List<Incident> mIncidentList = new ArrayList<>(0);
    private LayoutInflater mInflater;

    public MyIncidentsAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setIncidentList(List<Incident> incidentList) {
        mIncidentList.clear();
        // A null list leaves the adapter empty, because the clear above has already run.
        if (incidentList != null) {
            mIncidentList.addAll(incidentList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mIncidentList.size();
    }

    @Override
    public Incident getItem(int i) {
        return mIncidentList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever the list is replaced.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // With no recycled row, a new one is inflated and its text views are cached in the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.my_incident_adapter, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.numberTextView = convertView.findViewById(R.id.my_incident_adapter_number_tv);
            viewHolder.shortDesTextView = convertView.findViewById(R.id.my_incident_adapter_short_des_tv);
            viewHolder.dateTextView = convertView.findViewById(R.id.my_incident_adapter_date_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Incident incident = mIncidentList.get(position);
        // All three text fields are set on every bind, so a recycled row shows nothing left over
        // from its previous incident.
        viewHolder.numberTextView.setText(incident.getNumber());
        // Util.getDateTimeFromLong turns the opened-at value into the displayed date text.
        viewHolder.dateTextView.setText(Util.getDateTimeFromLong(incident.getOpenedAt()));
        viewHolder.shortDesTextView.setText(incident.getShortDescription());
        return convertView;
    }

    static class ViewHolder {
        private TextView numberTextView, shortDesTextView, dateTextView;
    }
}
