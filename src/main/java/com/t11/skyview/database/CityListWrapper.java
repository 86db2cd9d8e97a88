/*
 * Wraps a city list as one Serializable object; the list reference is stored and returned as
 * given, not copied.
 */
package com.t11.skyview.database;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class CityListWrapper implements Serializable {

    private static final long serialVersionUID = 7668984092789798185L;
    private ArrayList<City> cityList;

    public CityListWrapper(ArrayList<City> list) {
        this.cityList = list;
    }

    public ArrayList<City> getCities() {
        return this.cityList;
    }
}
