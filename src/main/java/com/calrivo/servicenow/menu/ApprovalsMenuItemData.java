/*
 * Menu entry data whose Builder presets PendingApprovalsActivity as the target; title and icon
 * still come from the caller, and parcelling reuses the base layout.
 */
package com.calrivo.servicenow.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrivo.servicenow.ui.PendingApprovalsActivity;

public class ApprovalsMenuItemData extends HomeScreenMenuItemData implements Parcelable {
    /**
     * Lets an unparcelled item come back as this subtype rather than the base class.
     */
    public static final Creator<ApprovalsMenuItemData> CREATOR = new Creator<ApprovalsMenuItemData>() {
        @Override
        public ApprovalsMenuItemData createFromParcel(Parcel in) {
            return new ApprovalsMenuItemData(in);
        }

        @Override
        public ApprovalsMenuItemData[] newArray(int size) {
            return new ApprovalsMenuItemData[size];
        }
    };

    protected ApprovalsMenuItemData() {
    }

    protected ApprovalsMenuItemData(Parcel in) {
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

    public static class Builder extends HomeScreenMenuItemData.Builder<ApprovalsMenuItemData.Builder> {

        public Builder() {
            // The base Builder constructor has already stored a plain item, so it is replaced
            // first; calling setActivity before this would set the discarded object.
            this.item = new ApprovalsMenuItemData();
            this.setActivity(PendingApprovalsActivity.class);
        }
    }
}
