/*
 * Saves one checked flag along with the state a view inherits, so the flag can be written to a
 * Parcel and read back from it.
 */
package app.ui;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class CheckableSavedState extends View.BaseSavedState {
    public static final Parcelable.Creator<CheckableSavedState> CREATOR = new Parcelable.Creator<CheckableSavedState>() {
        @Override
        public CheckableSavedState createFromParcel(Parcel parcel) {
            return new CheckableSavedState(parcel);
        }

        @Override
        public CheckableSavedState[] newArray(int size) {
            return new CheckableSavedState[size];
        }
    };
    public boolean checked;

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // The flag is written as a single byte after the superclass data, and the Parcel
        // constructor reads it back in that same order.
        parcel.writeByte(this.checked ? (byte) 1 : 0);
    }

    public CheckableSavedState(Parcel parcel) {
        super(parcel);
        this.checked = parcel.readByte() != 0;
    }

    public CheckableSavedState(Parcelable parcelable) {
        // The flag stays false here until the caller sets it.
        super(parcelable);
    }
}
