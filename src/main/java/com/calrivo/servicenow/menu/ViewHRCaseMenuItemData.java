/*
 * Menu entry data that opens MyHRCaseActivity, keeping the base item's fields and parcel layout
 * and differing only in type.
 */
package com.calrivo.servicenow.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrivo.servicenow.ui.MyHRCaseActivity;

public class ViewHRCaseMenuItemData extends HomeScreenMenuItemData implements Parcelable {
    public static final Creator<ViewHRCaseMenuItemData> CREATOR = new Creator<ViewHRCaseMenuItemData>() {
        @Override
        public ViewHRCaseMenuItemData createFromParcel(Parcel in) {
            return new ViewHRCaseMenuItemData(in);
        }

        @Override
        public ViewHRCaseMenuItemData[] newArray(int size) {
            return new ViewHRCaseMenuItemData[size];
        }
    };

    protected ViewHRCaseMenuItemData() {
    }

    /**
     * Relies entirely on the base constructor, which reads titleResId, menuIconName and activity
     * in the order writeToParcel writes them.
     */
    protected ViewHRCaseMenuItemData(Parcel in) {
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

    public static class Builder extends HomeScreenMenuItemData.Builder<ViewHRCaseMenuItemData.Builder> {

        public Builder() {
            this.item = new ViewHRCaseMenuItemData();
            // Set after the item swap, so it lands on this subtype's instance rather than the
            // discarded base one.
            this.setActivity(MyHRCaseActivity.class);
        }
    }
}
