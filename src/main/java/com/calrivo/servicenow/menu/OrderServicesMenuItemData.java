/*
 * Menu entry data that opens CatalogueScreen; apart from its type and preset activity it behaves
 * as the base item.
 */
package com.calrivo.servicenow.menu;

import android.os.Parcel;
import android.os.Parcelable;

import com.calrivo.servicenow.ui.CatalogueScreen;

public class OrderServicesMenuItemData extends HomeScreenMenuItemData implements Parcelable {
    /**
     * Restores unparcelled items as this subtype, so a cast from the base type back to it still
     * succeeds after passing through a Parcel.
     */
    public static final Creator<OrderServicesMenuItemData> CREATOR = new Creator<OrderServicesMenuItemData>() {
        @Override
        public OrderServicesMenuItemData createFromParcel(Parcel in) {
            return new OrderServicesMenuItemData(in);
        }

        @Override
        public OrderServicesMenuItemData[] newArray(int size) {
            return new OrderServicesMenuItemData[size];
        }
    };

    protected OrderServicesMenuItemData() {
    }

    protected OrderServicesMenuItemData(Parcel in) {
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

    public static class Builder extends HomeScreenMenuItemData.Builder<OrderServicesMenuItemData.Builder> {

        public Builder() {
            // Must precede setActivity; the super constructor's plain item would otherwise receive
            // the activity and be dropped.
            this.item = new OrderServicesMenuItemData();
            this.setActivity(CatalogueScreen.class);
        }
    }
}
