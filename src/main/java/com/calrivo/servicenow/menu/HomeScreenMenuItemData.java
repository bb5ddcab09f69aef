/*
 * Describes one home-screen menu entry as a title resource id, an icon resource id and the
 * activity class to open, assembled through a fluent Builder and passed as a Parcelable;
 * subclasses share these fields and parcel layout, differing only in Creator and preset activity.
 */
package com.calrivo.servicenow.menu;

import android.os.Parcel;
import android.os.Parcelable;

public class HomeScreenMenuItemData implements Parcelable {
    public static final Creator<HomeScreenMenuItemData> CREATOR = new Creator<HomeScreenMenuItemData>() {
        @Override
        public HomeScreenMenuItemData createFromParcel(Parcel in) {
            return new HomeScreenMenuItemData(in);
        }

        @Override
        public HomeScreenMenuItemData[] newArray(int size) {
            return new HomeScreenMenuItemData[size];
        }
    };
    private int titleResId;
    private int menuIconName;
    private Class activity;

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every later value.
     */
    protected HomeScreenMenuItemData(Parcel in) {
        titleResId = in.readInt();
        menuIconName = in.readInt();
        activity = (Class) in.readValue(Class.class.getClassLoader());
    }

    protected HomeScreenMenuItemData() {
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getMenuIconName() {
        return menuIconName;
    }

    public Class getActivity() {
        return activity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(titleResId);
        dest.writeInt(menuIconName);
        dest.writeValue(activity);
    }

    /**
     * T is the concrete builder type, so the unchecked (T) casts let subclass builders chain
     * setters without losing their own type.
     */
    public static class Builder<T extends HomeScreenMenuItemData.Builder> {
        protected HomeScreenMenuItemData item;

        public Builder() {
            this.item = new HomeScreenMenuItemData();
        }

        public T setTitle(int titleResId) {
            this.item.titleResId = titleResId;
            return (T) this;
        }

        public T setMenuIconResId(int menuIconResId) {
            this.item.menuIconName = menuIconResId;
            return (T) this;
        }

        public T setActivity(Class activity) {
            this.item.activity = activity;
            return (T) this;
        }

        /**
         * Returns the held item itself, so setter calls made after build still change it.
         */
        public HomeScreenMenuItemData build() {
            return this.item;
        }
    }

}
