/*
 * Holds one searchable body as a value object: its id, display name, search names and category.
 * DBAccess.populateSearchArrayJNI fills the shared search list with these from native code.
 * getBodyShortName derives a display name without any parenthesized suffix.
 */
package com.t11.skyview.database;

import androidx.annotation.Keep;

/**
 * Container class to standardize the struct/object being passed across the JNI 
 * barrier.
 * 
 */
@Keep
public final class BodyContainer {

    private final int bodyID;
    private final String bodyName;
    private final String bodySearchNames;
    private final int bodyCategory;
    
    public BodyContainer(int bodyID, String bodyName, String bodySearchNames, int bodyCategory) {
        this.bodyID = bodyID;
        this.bodyName = bodyName;
        this.bodySearchNames = bodySearchNames;
        this.bodyCategory = bodyCategory;
    }

    /**
     * The category is stored as an int and widened to long on return.
     */
    public long getBodyCategory() {
        return bodyCategory;
    }

    public int getBodyID() {
        return bodyID;
    }

    public String getBodyName() {
        return bodyName;
    }

    public String getBodySearchNames() {
        return bodySearchNames;
    }
    
    /**
     * Returns the text before the first '(', keeping any space before it, so "Name (X)" becomes
     * "Name " and a name with no '(' is returned whole.
     */
    public String getBodyShortName() {
        String bodyNameWithDesignation = this.bodyName;
        int index = bodyNameWithDesignation.indexOf('(');
        
        if(index >= 0) {
            return bodyNameWithDesignation.substring(0, index);
        } else {
            return bodyNameWithDesignation;
        }
    }
}
