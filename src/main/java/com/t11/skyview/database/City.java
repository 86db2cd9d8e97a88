/*
 * A Location with fixed latitude and longitude. The cities for a country come from the native city
 * database, looked up by the country's code.
 */
package com.t11.skyview.database;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * Represents a city/location with lat and lng.
 *
 */
@Keep
public class City extends Location {

    private static final long serialVersionUID = 2922560564804731212L;

    public City(String name, double lat, double lng) {
        super(name);
        this.mLat = lat;
        this.mLng = lng;
    }

    private double mLat, mLng;

    /**
     * Returns a separate City with the same name and coordinates.
     */
    @Override
    public City deepCopy() {
        return new City(this.getName(), this.getLat(), this.getLng());
    }

    public static ArrayList<City> getAllCitiesForCountry(Country country) {
        return CityDBAccess.citiesForCountry(country.getCountryCode());
    }

    public double getLat() {
        return mLat;
    }

    public double getLng() {
        return mLng;
    }
}
