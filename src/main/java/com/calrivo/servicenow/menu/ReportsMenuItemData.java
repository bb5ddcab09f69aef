/*
 * Menu entry data whose Builder presets ReportScreen; title and icon come from the caller and
 * parcelling is the base layout.
 */
package com.calrivo.servicenow.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrivo.servicenow.ui.ReportScreen;

public class ReportsMenuItemData extends HomeScreenMenuItemData implements Parcelable {
    /**
     * Rebuilds this subtype from a Parcel.
     */
    public static final Creator<ReportsMenuItemData> CREATOR = new Creator<ReportsMenuItemData>() {
        @Override
        public ReportsMenuItemData createFromParcel(Parcel in) {
            return new ReportsMenuItemData(in);
        }

        @Override
        public ReportsMenuItemData[] newArray(int size) {
            return new ReportsMenuItemData[size];
        }
    };

    protected ReportsMenuItemData() {
    }

    protected ReportsMenuItemData(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static class Builder extends HomeScreenMenuItemData.Builder<ReportsMenuItemData.Builder> {

        public Builder() {
            // The base Builder constructor already stored a plain item; swapping it before
            // setActivity keeps the preset on this subtype, which build then returns typed as the
            // base class.
            this.item = new ReportsMenuItemData();
            this.setActivity(ReportScreen.class);
        }
    }
}
