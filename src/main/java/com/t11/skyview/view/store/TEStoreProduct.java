/*
 * Holds the display and purchase data for one store entry, either an app or an in-app item, as
 * plain serializable state. The type and product identifier are set by the constructor and have no
 * setters. Every other field keeps Java's default (false, 0 or null) until its setter is called.
 * Getters hand back the stored values unchanged, including the list objects themselves.
 */
package com.t11.skyview.view.store;

import java.io.Serializable;
import java.util.ArrayList;

public class TEStoreProduct implements Serializable {

	/**
	 * Explicit serialization version; Java compares it when reading a serialized instance back and
	 * rejects a stream whose value differs.
	 */
	private static final long serialVersionUID = 622369144482414623L;

	// INSTANCE DATA MEMBERS
	private boolean mGetPriceFromAppStore;
	private boolean mIsInstalled;
	private String mProductIdentifier;
	private int mAdImageViewResourceID;
	private int mIconResourceID;
	/**
	 * Tells which kind of product this is; it can only be given through the constructor.
	 */
	private TEStoreProductType mType;
	private String mAdViewTitleText;
	private String mAdTitleText;
	private String mAdVideoUri;
	private String mAppStoreURL;
	private String mAppStoreAmazonURL;
	private String mPrice;
	private ArrayList<String> mAdFeaturesArrayList;
	private ArrayList<Integer> mAdFeatureIconResourceIDsArrayList;
	
	
	// ENUMS
	public enum TEStoreProductType {
		STORE_PRODUCT_APP,
		STORE_PRODUCT_IN_APP
	};
	
	
	// CONSTRUCTORS
	public TEStoreProduct(TEStoreProductType type, String productIdentifier) {
		this.mType = type;
		this.mProductIdentifier = productIdentifier;
	}



	// ACCESSORS
	public String getAppStoreURL() {
		return mAppStoreURL;
	}

	public void setAppStoreURL(String appStoreURL) {
		this.mAppStoreURL = appStoreURL;
	}

	public String getAppStoreAmazonURL() {
		return mAppStoreAmazonURL;
	}

	public void setAppStoreAmazonURL(String appStoreAmazonURL) {
		this.mAppStoreAmazonURL = appStoreAmazonURL;
	}

	public boolean isInstalled() {
		return mIsInstalled;
	}

	public void setIsInstalled(boolean installed) {
		this.mIsInstalled = installed;
	}

	/**
	 * Returns the flag, not a price; the price text itself comes from getPrice.
	 */
	public boolean getPriceFromAppStore() {
		return mGetPriceFromAppStore;
	}

	public void setGetPriceFromAppStore(boolean getPriceFromAppStore) {
		this.mGetPriceFromAppStore = getPriceFromAppStore;
	}

	public String getAdViewTitleText() {
		return mAdViewTitleText;
	}

	public void setAdViewTitleText(String adViewTitleText) {
		this.mAdViewTitleText = adViewTitleText;
	}

	public String getAdTitleText() {
		return mAdTitleText;
	}

	public void setAdTitleText(String adTitleText) {
		this.mAdTitleText = adTitleText;
	}

	public int getIcon() {
		return mIconResourceID;
	}

	public void setIcon(int iconResourceID) {
		this.mIconResourceID = iconResourceID;
	}

	public int getAdImageViewResourceID() {
		return mAdImageViewResourceID;
	}

	public void setAdImageViewResourceID(int adImageViewResourceID) {
		this.mAdImageViewResourceID = adImageViewResourceID;
	}

	public String getProductIdentifier() {
		return mProductIdentifier;
	}

	public TEStoreProductType getType() {
		return mType;
	}

	public String getAdVideoUri() {
		return mAdVideoUri;
	}

	public void setAdVideoUri(String adVideoUri) {
		this.mAdVideoUri = adVideoUri;
	}

	/**
	 * Returns the stored list itself, so edits made by the caller change this product's features.
	 */
	public ArrayList<String> getAdFeaturesArrayList() {
		return mAdFeaturesArrayList;
	}

	public void setAdFeaturesArrayList(ArrayList<String> adFeaturesArrayList) {
		// Copies the given elements into a new list, so later changes to the caller's list don't
		// reach this product. A null argument throws NullPointerException from the ArrayList
		// constructor.
		this.mAdFeaturesArrayList = new ArrayList<String>(adFeaturesArrayList);
	}

	public ArrayList<Integer> getAdFeatureIconResourceIDsArrayList() {
		return mAdFeatureIconResourceIDsArrayList;
	}

	public void setAdFeatureIconResourceIDsArrayList(
			ArrayList<Integer> adFeatureIconResourceIDsArrayList) {
		// Unlike the feature text list, this keeps the caller's list object as it is, so later
		// edits to that list show through here.
		this.mAdFeatureIconResourceIDsArrayList = adFeatureIconResourceIDsArrayList;
	}
	
	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		mPrice = price;
	}
	
}
