package com.t11.skyview.sightings;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.t11.skyview.scene.BodyInfo;

import java.util.Date;

@Keep
public class Sighting implements Parcelable
{
    /**
     * Needed so the Parcelable machinery can rebuild sightings, for example inside intents.
     */
    public static final Creator<Sighting> CREATOR = new Creator<Sighting>() {
        @Override
        public Sighting createFromParcel(Parcel parcel)
        {
            return new Sighting(parcel);
        }

        @Override
        public Sighting[] newArray(int size) { return new Sighting[size]; }
    };

    private BodyInfo body;
    private long startMillis;
    private long endMillis;
    /**
     * The hash is stored and carried through parcels and intents rather than recomputed, so
     * unpacked copies keep the value they were packed with.
     */
    private int hash;

    /**
     * Fields must be read in the same order writeToParcel writes them: body, start, end, hash.
     */
    private Sighting(Parcel parcel)
    {
        body = parcel.readParcelable(getClass().getClassLoader());
        startMillis = parcel.readLong();
        endMillis = parcel.readLong();
        hash = parcel.readInt();
    }

    /**
     * This constructor builds a sighting out of a body that will be tracked, with a specified start
     * and end time (e.g. now until an hour from now).
     *
     * @param bodyInfo the BodyInfo of the object being tracked.
     * @param startTime the time the body will be visible.
     * @param endTime the time the body will no longer be visible.
     */
    public Sighting(BodyInfo bodyInfo, Date startTime, Date endTime) {
        this();
        body = bodyInfo;
        startMillis = startTime.getTime();
        endMillis = endTime.getTime();
        // The body id is the first term, so sightings of different bodies with equal times get
        // their own notification id and request code.
        int h = body.getBodyId();
        // Each long is folded to an int as Long.hashCode does.
        h = 31 * h + (int) (startMillis ^ (startMillis >>> 32));
        hash = 31 * h + (int) (endMillis ^ (endMillis >>> 32));
    }

    private Sighting()
    {
    }

    /**
     * This method unpacks a sighting object that has previously been packed into the passed-in
     * intent, which is useful for when we're back on the main activity and an alarm has fired.
     * @param intent the intent to unpack the sighting object from.
     * @return a valid sighting, or null if none was found to unpack.
     */
    @Nullable
    public static Sighting unpack(Intent intent)
    {
        if (intent.getExtras() == null) {
            return null;
        }

        // The body needs all three of its extras.
        if (intent.hasExtra("sighting-body-id") && intent.hasExtra("sighting-body-cat") && intent.hasExtra("sighting-body-name")) {
            int bodyId = intent.getIntExtra("sighting-body-id", 0);
            int categoryMask = intent.getIntExtra("sighting-body-cat", 0);
            String displayName = intent.getStringExtra("sighting-body-name");
            // Null is returned only when start, end and hash are all absent. Any one of them is
            // enough, and the others default to 0.
            if (!intent.hasExtra("sighting-start") && !intent.hasExtra("sighting-end") && !intent.hasExtra("sighting-hash")) {
                return null;
            } else {
                Sighting sighting = new Sighting();
                sighting.body = new BodyInfo(bodyId, categoryMask, displayName);
                sighting.startMillis = intent.getLongExtra("sighting-start", 0);
                sighting.endMillis = intent.getLongExtra("sighting-end", 0);
                sighting.hash = intent.getIntExtra("sighting-hash", 0);
                return sighting;
            }
        } else {
            return null;
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public boolean equals(Object object)
    {
        if (this == object) {
            return true;
        } else if (object != null && getClass() == object.getClass()) {
            Sighting sighting = (Sighting) object;
            // Only the body id is compared, not category or name. The body must be non-null on
            // both sides.
            if (body.getBodyId() != sighting.body.getBodyId()) {
                return false;
            } else if (startMillis != sighting.startMillis) {
                return false;
            } else {
                return endMillis == sighting.endMillis;
            }
        } else {
            return false;
        }
    }

    public BodyInfo getBody()
    {
        return body;
    }

    public Date getEndDate()
    {
        // A new Date is returned on each call, so changing it leaves the sighting untouched.
        return new Date(endMillis);
    }

    public Date getStartDate()
    {
        return new Date(startMillis);
    }

    public int hashCode()
    {
        return hash;
    }

    /**
     * This method packs a sighting object into the passed-in intent, which is useful for creating
     * pending intents that are fired in the future when a sighting is imminent.
     * @param intent the intent to pack the sighting object into.
     */
    public void pack(Intent intent)
    {
        // These keys must match the ones read in unpack.
        intent.putExtra("sighting-body-id", body.getBodyId());
        intent.putExtra("sighting-body-cat", body.getCategoryMask());
        intent.putExtra("sighting-body-name", body.getDisplayName());
        intent.putExtra("sighting-start", startMillis);
        intent.putExtra("sighting-end", endMillis);
        intent.putExtra("sighting-hash", hash);
    }

    public String toString()
    {
        return "Sighting(body='" + body.toString() + "' " + "startMillis='" + startMillis + "' " + "endMillis='" + endMillis + " " + "hash='" + hash + "')";
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeParcelable(body, flags);
        parcel.writeLong(startMillis);
        parcel.writeLong(endMillis);
        parcel.writeInt(hash);
    }
}
