/*
 * Menu entry data whose Builder presets NotificationScreen as the activity; fields and parcelling
 * are inherited unchanged, with a Creator that restores this subtype.
 */
package com.calrivo.servicenow.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrivo.servicenow.ui.NotificationScreen;

public class NotificationMenuItemData extends HomeScreenMenuItemData implements Parcelable {
    public static final Creator<NotificationMenuItemData> CREATOR = new Creator<NotificationMenuItemData>() {
        @Override
        public NotificationMenuItemData createFromParcel(Parcel in) {
            return new NotificationMenuItemData(in);
        }

        @Override
        public NotificationMenuItemData[] newArray(int size) {
            return new NotificationMenuItemData[size];
        }
    };

    protected NotificationMenuItemData() {
    }

    protected NotificationMenuItemData(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adds nothing to the parcel, so writing delegates to the base three fields; a new field would
     * belong here after super.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static class Builder extends HomeScreenMenuItemData.Builder<NotificationMenuItemData.Builder> {

        public Builder() {
            // Swapping the item first keeps setActivity from writing to the plain base instance.
            this.item = new NotificationMenuItemData();
            this.setActivity(NotificationScreen.class);
        }
    }
}
