/*
 * Serves as the Serializable base for named places. Each subclass returns a separate copy of its
 * own type from deepCopy. The name can be changed through setName, and the no-argument constructor
 * leaves it null.
 */
package com.t11.skyview.database;

import androidx.annotation.Keep;

import java.io.Serializable;

/**
 * Base class for named locations such as cities and countries.
 */
@Keep
public abstract class Location implements Serializable {

    private static final long serialVersionUID = -1419747460732215040L;

     private String mName;

    public Location(String name) {
        mName = name;
    }

    public Location() {}

    public abstract Location deepCopy();

    public String getName() {
        return mName;
    }
    public void setName(String name) {
        mName = name;
    }
}
