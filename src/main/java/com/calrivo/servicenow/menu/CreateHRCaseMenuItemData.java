/*
 * Menu entry data that opens HRCaseScreen; it keeps the base class's three fields and parcel
 * layout and differs only in type.
 */
package com.calrivo.servicenow.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrivo.servicenow.ui.HRCaseScreen;

public class CreateHRCaseMenuItemData extends HomeScreenMenuItemData implements Parcelable {
    /**
     * An unparcelled item is rebuilt through this Creator as this subtype, with its three fields
     * read by the base Parcel constructor.
     */
    public static final Creator<CreateHRCaseMenuItemData> CREATOR = new Creator<CreateHRCaseMenuItemData>() {
        @Override
        public CreateHRCaseMenuItemData createFromParcel(Parcel in) {
            return new CreateHRCaseMenuItemData(in);
        }

        @Override
        public CreateHRCaseMenuItemData[] newArray(int size) {
            return new CreateHRCaseMenuItemData[size];
        }
    };

    protected CreateHRCaseMenuItemData() {
    }

    protected CreateHRCaseMenuItemData(Parcel in) {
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

    public static class Builder extends HomeScreenMenuItemData.Builder<CreateHRCaseMenuItemData.Builder> {

        public Builder() {
            // Replacing the base builder's plain item must precede setActivity, or the activity
            // lands on the discarded object.
            this.item = new CreateHRCaseMenuItemData();
            this.setActivity(HRCaseScreen.class);
        }
    }
}
