/*
 * A Location carrying a country code, which is the key City.getAllCitiesForCountry passes to the
 * native city lookup. getAllCountries delegates to the native country list.
 */
package com.t11.skyview.database;

import androidx.annotation.Keep;

import java.util.ArrayList;

/**
 * Represents a country, with a name and a country code.
 *
 */
@Keep
public class Country extends Location {

    private static final long serialVersionUID = -1205612092559619794L;

    public Country(String name, String countryCode) {
        super(name);
        mCountryCode = countryCode;
    }

    private String mCountryCode;

    /**
     * Returns a separate Country with the same name and code.
     */
    @Override
    public Country deepCopy() {
        return new Country(this.getName(), this.getCountryCode());
    }

    public static ArrayList<Country> getAllCountries() {
        return CityDBAccess.countries();
    }

    public String getCountryCode() {
        return mCountryCode;
    }
}
