/*
 * Menu entry data that opens ReportIncidentScreen, adding no fields to the base title, icon and
 * activity and keeping their parcel order.
 */
package com.calrivo.servicenow.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrivo.servicenow.ui.ReportIncidentScreen;

public class ReportIncidentMenuItemData extends HomeScreenMenuItemData implements Parcelable {
    public static final Creator<ReportIncidentMenuItemData> CREATOR = new Creator<ReportIncidentMenuItemData>() {
        @Override
        public ReportIncidentMenuItemData createFromParcel(Parcel in) {
            return new ReportIncidentMenuItemData(in);
        }

        @Override
        public ReportIncidentMenuItemData[] newArray(int size) {
            return new ReportIncidentMenuItemData[size];
        }
    };

    protected ReportIncidentMenuItemData() {
    }

    protected ReportIncidentMenuItemData(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Delegates only; a field added to this class must be written here after super and read after
     * super(in) in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static class Builder extends HomeScreenMenuItemData.Builder<ReportIncidentMenuItemData.Builder> {

        public Builder() {
            // Replacing the item first makes build return a ReportIncidentMenuItemData with its
            // activity set.
            this.item = new ReportIncidentMenuItemData();
            this.setActivity(ReportIncidentScreen.class);
        }
    }
}
