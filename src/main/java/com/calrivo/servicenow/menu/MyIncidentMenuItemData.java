/*
 * Menu entry data targeting MyIncidentScreen; only the subtype and the preset activity differ from
 * the base item, so title and icon must still be set by the caller.
 */
package com.calrivo.servicenow.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrivo.servicenow.ui.MyIncidentScreen;

public class MyIncidentMenuItemData extends HomeScreenMenuItemData implements Parcelable {
    public static final Creator<MyIncidentMenuItemData> CREATOR = new Creator<MyIncidentMenuItemData>() {
        @Override
        public MyIncidentMenuItemData createFromParcel(Parcel in) {
            return new MyIncidentMenuItemData(in);
        }

        @Override
        public MyIncidentMenuItemData[] newArray(int size) {
            return new MyIncidentMenuItemData[size];
        }
    };

    protected MyIncidentMenuItemData() {
    }

    protected MyIncidentMenuItemData(Parcel in) {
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

    public static class Builder extends HomeScreenMenuItemData.Builder<MyIncidentMenuItemData.Builder> {

        public Builder() {
            // The super constructor left a plain HomeScreenMenuItemData here; swapping it in
            // before setActivity is what makes build return this subtype with the activity set.
            this.item = new MyIncidentMenuItemData();
            this.setActivity(MyIncidentScreen.class);
        }
    }
}
