/*
 * Describes one sky body by id, category bit mask and display name, and lets it travel between
 * Android components as a Parcelable. writeToParcel writes bodyId, categoryMask and displayName in
 * that order, and the private Parcel constructor reads them back in the same order, so the two
 * must change together. The long constants supply the category bits and fixed body ids, and
 * getDisplayShortName derives a shorter label from the display name.
 */
package com.t11.skyview.scene;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public final class BodyInfo implements Parcelable
{
	/**
	 * Android looks up this static CREATOR field when it rebuilds a BodyInfo from a Parcel.
	 */
	public static final Parcelable.Creator<BodyInfo> CREATOR = new BodyInfoCreator();

	private final String displayName;
	private final int bodyId;
	/**
	 * Stored as an int while the Category_ constants are long, and the highest flag shown,
	 * 16777216 (bit 24), still fits.
	 */
	private final int categoryMask;

	/**
	 * Each category is a distinct power of two, so several can be combined with | and tested with
	 * &. For example, Category_Planet | Category_Planet_Moon gives 40, and 40 & Category_Moon
	 * gives 0.
	 */
	public static final long Category_None = 0;
	public static final long Category_Sun = 1;
	public static final long Category_Earth = 2;
	public static final long Category_Moon = 4;
	public static final long Category_Planet = 8;
	public static final long Category_Dwarf_Planet = 16;
	public static final long Category_Planet_Moon = 32;
	public static final long Category_Asteroid = 64;
	public static final long Category_Asteroid_Belt = 128;
	public static final long Category_Comet = 256;
	public static final long Category_Exoplanet = 512;
	public static final long Category_Star = 1024;
	public static final long Category_Star_Cluster = 2048;
	public static final long Category_Black_Hole = 4096;
	public static final long Category_Nebula = 8192;
	public static final long Category_Galaxy = 16384;
	public static final long Category_Galactic_Cluster = 32768;
	public static final long Category_Constellation = 65536;
	public static final long Category_Satellite_Earth = 131072;
	public static final long Category_Satellite_Sun = 262144;
	public static final long Category_Satellite_Lunar = 524288;
	public static final long Category_Satellite_Planet = 1048576;
	public static final long Category_Satellite_Planet_Moon = 2097152;
	public static final long Category_Spacecraft = 4194304;
	public static final long Category_Spacecraft_Probe = 8388608;
	public static final long Category_SkyMessage = 16777216;

	// Satellites
	public static final long ISS_BODY_ID = 25544L;
	public static final long TIANGONG_BODY_ID = 37820L;
	public static final long HST_BODY_ID = 20580L;
	public static final long KEPLER_BODY_ID = 34380L;

	// Solar system bodies
	public static final long EARTH_BODY_ID = 250000L;
	public static final long SUN_BODY_ID = 250001L;
	public static final long MERCURY_BODY_ID = 250002L;
	public static final long VENUS_BODY_ID = 250003L;
	public static final long MOON_BODY_ID = 250004L;
	public static final long MARS_BODY_ID = 250005L;
	public static final long JUPITER_BODY_ID = 250006L;
	public static final long SATURN_BODY_ID = 250007L;
	public static final long URANUS_BODY_ID = 250008L;
	public static final long NEPTUNE_BODY_ID = 250009L;
	public static final long PLUTO_BODY_ID = 250010L;

	public static final long ISON_BODY_ID = 300001;

	// Stars
	public static final long STAR_SIRIUS_BODY_ID = 100001L;
	public static final long STAR_CANOPUS_BODY_ID = 100002L;
	public static final long STAR_RIGILKENT_BODY_ID = 100004L;
	public static final long STAR_ARCTURUS_BODY_ID = 100003L;
	public static final long STAR_VEGA_BODY_ID = 100005L;
	public static final long STAR_CAPELLA_BODY_ID = 100006L;
	public static final long STAR_RIGEL_BODY_ID = 100007L;
	public static final long STAR_POLARIS_BODY_ID = 100056L;
	public static final long STAR_ANTARES_BODY_ID = 100017L;

	/**
	 * The creator argument is never read, and this constructor only forwards to the private Parcel
	 * constructor.
	 */
	public BodyInfo(Parcel p, BodyInfoCreator creator)
	{
		this(p);
	}

	public BodyInfo(int bodyId, int categoryMask, String displayName)
	{
		this.bodyId = bodyId;
		this.categoryMask = categoryMask;
		this.displayName = displayName;
	}

	private BodyInfo(Parcel p)
	{
		bodyId = p.readInt();
		categoryMask = p.readInt();
		displayName = p.readString();
	}

	@Override
	public int describeContents()
	{
		// Zero means the flattened form holds no file descriptors, since the fields are two ints
		// and a string.
		return 0;
	}

	public int getBodyId()
	{
		return bodyId;
	}

	public int getCategoryMask()
	{
		return categoryMask;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getDisplayShortName()
	{
		String nm = displayName;
		// Cuts at the first '(' so "Alpha (Beta)" becomes "Alpha " with its trailing space kept. A
		// name without '(' comes back whole, and a null displayName throws NullPointerException
		// here.
		int idx = nm.indexOf('(');
		if (idx >= 0)
			nm = nm.substring(0, idx);
		return nm;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("BodyInfo(");
		sb.append("name='");
		sb.append(getDisplayName());
		sb.append("' id='");
		sb.append(getBodyId());
		sb.append("' categoryMask='");
		sb.append(getCategoryMask());
		sb.append("')");
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel p, int flags)
	{
		p.writeInt(bodyId);
		p.writeInt(categoryMask);
		p.writeString(displayName);
	}
}
