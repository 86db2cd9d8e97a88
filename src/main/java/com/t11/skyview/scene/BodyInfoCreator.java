package com.t11.skyview.scene;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a BodyInfo from the fields writeToParcel wrote.
 */
public final class BodyInfoCreator implements Parcelable.Creator<BodyInfo>
{
	@Override
	public BodyInfo createFromParcel(Parcel p)
	{
		return new BodyInfo(p, this);
	}

	@Override
	public BodyInfo[] newArray(int size)
	{
		return new BodyInfo[size];
	}
}
