package com.mivatec.fragments.setup;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * One permission card of the setup: its text, its state and the action of its button. The type
 * says which permission it is (1 background location, 2 notifications, 3 Bluetooth, 4 location).
 * The listener and the card's view are not parcelled: they are set again on resume.
 */
public class SetupPermission implements Parcelable {
    public String title;
    public String description;
    public boolean isConfigured;
    public boolean showRationaleFinal;
    public int type;
    public View.OnClickListener onClickListener;
    public SetupPermissionsView setupPermissionView;

    public static final Creator<SetupPermission> CREATOR = new Creator<SetupPermission>() {
        @Override
        public SetupPermission createFromParcel(Parcel in) {
            SetupPermission permission = new SetupPermission();
            permission.title = in.readString();
            permission.description = in.readString();
            permission.isConfigured = in.readInt() != 0;
            permission.showRationaleFinal = in.readInt() != 0;
            permission.type = in.readInt();
            return permission;
        }

        @Override
        public SetupPermission[] newArray(int size) {
            return new SetupPermission[size];
        }
    };

    public SetupPermission() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(isConfigured ? 1 : 0);
        dest.writeInt(showRationaleFinal ? 1 : 0);
        dest.writeInt(type);
    }
}
