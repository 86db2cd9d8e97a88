/*
 * Stores one sample of a satellite's position and brightness during a sighting, with its time held
 * as a Julian date in gmt. getDate turns that date into a java.util.Date through
 * getMillisecondsFrom1970 and roundOff, and every other method only reads the five immutable
 * fields.
 */
package com.t11.skyview.database;

import androidx.annotation.Keep;

import java.util.Date;

/**
 * Holds information about a satellite at a particular time during a sighting.
 */
@Keep
public final class SatelliteTimeInfo
{
	private final double gmt;
	private final double azDeg;
	private final double elDeg;
	private final double apparentVisualMagnitude;
	private final double adjustedVisualMagnitude;

	public SatelliteTimeInfo(double gmt, double azDeg, double elDeg, double apparentVisualMagnitude, double adjustedVisualMagnitude)
	{
		this.gmt = gmt;
		this.azDeg = azDeg;
		this.elDeg = elDeg;
		this.apparentVisualMagnitude = apparentVisualMagnitude;
		this.adjustedVisualMagnitude = adjustedVisualMagnitude;
	}

	private long getMillisecondsFrom1970(double gmt)
	{
		// 2440587.5 is the Julian date of the 1970 epoch, so a gmt of 2440588.0 gives 0.5 days,
		// 43200 seconds and 43200000 ms. The rounded seconds are cast to long before scaling, so
		// the result is always a whole number of seconds times 1000.
		return roundOff((gmt - 2440587.5) * 86400.0, 0.0001) * 1000L;
	}

	private long roundOff(double x, double resolution)
	{
		double y;
		double res;
		double mult;

		res = resolution;
		if (res < 0.0)
			res = -res;
		// A zero resolution would divide by zero below, so it falls back to 1.0, and a negative
		// one is used by its magnitude.
		if (0.0 == res)
			res = 1.0;

		// Round half away from zero to the nearest multiple of the resolution.
		mult = (x > 0) ? Math.floor((x / res) + 0.5) : Math.ceil((x / res) - 0.5);
		y = mult * res;

		return (long) y;
	}

	public double getAdjustedVisualMagnitude()
	{
		return adjustedVisualMagnitude;
	}

	public double getApparentVisualMagnitude()
	{
		return apparentVisualMagnitude;
	}

	public double getAzDeg()
	{
		return azDeg;
	}

	public Date getDate()
	{
		return new Date(getMillisecondsFrom1970(gmt));
	}

	public double getElDeg()
	{
		return elDeg;
	}

	public double getGmt()
	{
		return gmt;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("SatelliteTimeInfo(");
		builder.append("gmt='");
		builder.append(getGmt());
		builder.append("' azDeg='");
		builder.append(getAzDeg());
		builder.append("' elDeg='");
		builder.append(getElDeg());
		builder.append("' apparentVisualMagnitude='");
		builder.append(getApparentVisualMagnitude());
		builder.append("' adjustedVisualMagnitude='");
		builder.append(getAdjustedVisualMagnitude());
		builder.append("')");
		return builder.toString();
	}

}
