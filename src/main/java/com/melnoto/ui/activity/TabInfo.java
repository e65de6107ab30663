/*
 * Describes one tab: its id, display name, icon resource and the Fragment class it shows.
 * getFragment builds that fragment on first use by reflection and keeps it in the public fragment
 * field. Parcelable support writes only id, name, icon and cached, so selected, fragment and
 * fragmentClass are not restored from a parcel.
 */
package com.melnoto.ui.activity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

public class TabInfo implements Parcelable {
    private String name = null;
    private int icon;
    private int id;
    public boolean selected = false;
    public Fragment fragment = null;
    /**
     * Written to the parcel as 1 for true and 0 for false.
     */
    public boolean cached = false;
    public Class fragmentClass = null;

    public TabInfo(int id, String name, Class fragmentClass) {
        // Uses icon 0 for tabs built without an icon.
        this(id, name, 0, fragmentClass);
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public TabInfo(int id, String name, int icon, Class fragmentClass) {
        this.name = name;
        this.id = id;
        this.icon = icon;
        this.fragmentClass = fragmentClass;
    }

    public Fragment getFragment() {
        // Lazy creation: the first call instantiates fragmentClass, and later calls return the
        // same object.
        if (fragment == null) {
            try {
                // Needs a public no-argument constructor. Any failure, including a null
                // fragmentClass after unparceling, is printed and null is returned, so the next
                // call tries again.
                fragment = (Fragment) fragmentClass.getConstructor().newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    public TabInfo(Parcel in) {
        // Fields must be read in the same order writeToParcel writes them: id, name, icon, cached.
        id = in.readInt();
        name = in.readString();
        icon = in.readInt();
        // Any value other than 1 reads back as false.
        cached = (in.readInt() == 1) ? true : false;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(icon);
        dest.writeInt(cached ? 1 : 0);
    }

    public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public TabInfo[] newArray(int size) {
            return newTabInfoArray(size);
        }

        @Override
        public TabInfo createFromParcel(Parcel in) {
            return createTabInfo(in);
        }

        public TabInfo createTabInfo(Parcel in) {
            return new TabInfo(in);
        }

        public TabInfo[] newTabInfoArray(int size) {
            return new TabInfo[size];
        }
    };
}
