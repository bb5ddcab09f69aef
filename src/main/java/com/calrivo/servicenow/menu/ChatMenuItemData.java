/*
 * Menu entry data whose Builder targets ChatActivity, adding no fields of its own to the base
 * title, icon and activity.
 */
package com.calrivo.servicenow.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrivo.servicenow.ui.ChatActivity;

public class ChatMenuItemData extends HomeScreenMenuItemData implements Parcelable {
    public static final Creator<ChatMenuItemData> CREATOR = new Creator<ChatMenuItemData>() {
        @Override
        public ChatMenuItemData createFromParcel(Parcel in) {
            return new ChatMenuItemData(in);
        }

        @Override
        public ChatMenuItemData[] newArray(int size) {
            return new ChatMenuItemData[size];
        }
    };

    protected ChatMenuItemData() {
    }

    protected ChatMenuItemData(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Delegates only because no fields are added; a new field must be written here after super and
     * read in the same order in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public static class Builder extends HomeScreenMenuItemData.Builder<ChatMenuItemData.Builder> {

        public Builder() {
            // Swaps in this subtype before setActivity so build returns a ChatMenuItemData.
            this.item = new ChatMenuItemData();
            this.setActivity(ChatActivity.class);
        }
    }
}
