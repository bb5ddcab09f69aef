/*
 * Menu entry data that opens MyRequestActivity, reusing the base title, icon and activity fields
 * and their parcel order unchanged.
 */
package com.calrivo.servicenow.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrivo.servicenow.ui.MyRequestActivity;

public class MyRequestMenuItemData extends HomeScreenMenuItemData implements Parcelable {

    public static final Creator<MyRequestMenuItemData> CREATOR = new Creator<MyRequestMenuItemData>() {
        @Override
        public MyRequestMenuItemData createFromParcel(Parcel in) {
            return new MyRequestMenuItemData(in);
        }

        @Override
        public MyRequestMenuItemData[] newArray(int size) {
            return new MyRequestMenuItemData[size];
        }
    };

    protected MyRequestMenuItemData() {
    }

    /**
     * All state is read by the base constructor in the order titleResId, menuIconName, activity;
     * any field added here must be read after super.
     */
    protected MyRequestMenuItemData(Parcel in) {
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

    public static class Builder extends HomeScreenMenuItemData.Builder<MyRequestMenuItemData.Builder> {

        public Builder() {
            // Replaced before setActivity so the preset lands on this subtype's instance.
            this.item = new MyRequestMenuItemData();
            this.setActivity(MyRequestActivity.class);
        }
    }
}
