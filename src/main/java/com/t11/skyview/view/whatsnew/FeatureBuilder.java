/*
 * Turns a JSON text holding a "whatsnew" object into a list of feature records, using one shared
 * instance with no state. The object's version and platform are copied onto every feature built
 * from its "features" array. Each entry's text fields map the literal string "null", in any letter
 * case, to a Java null. Any parse error stops the loop and returns the features built so far.
 */
package com.t11.skyview.view.whatsnew;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureBuilder{

	// STATIC DATA MEMBERS
	private final static FeatureBuilder INSTANCE = new FeatureBuilder();

	public static FeatureBuilder getInstance(){
		return INSTANCE;
	}

	private FeatureBuilder(){

	}

	public List<WhatsNewFeature> getFeatureArrayFromJSONData(String aJSONData){
		ArrayList<WhatsNewFeature> features;
		features = new ArrayList<WhatsNewFeature>();
		try
		{
			JSONObject fullObject = new JSONObject(aJSONData);

			// The "whatsnew" value is fetched as a string and parsed a second time from that
			// string form.
			JSONObject whatsNewObject = new JSONObject(fullObject.getString("whatsnew"));
			final int version = whatsNewObject.getInt("version");
			final String platform = whatsNewObject.getString("platform");

			JSONArray array = whatsNewObject.getJSONArray("features");
			for(int i=0; i<array.length(); i++){ 
				JSONObject featureObject = array.getJSONObject(i);
				String image1x = "";
				// getString throws if a key is missing, which ends the whole loop. For example,
				// with three entries where the second lacks "title", only the first is returned.
				image1x = featureObject.getString("image1x");
				if(image1x.equalsIgnoreCase("null")){
					image1x = null;
				}

				String image2x = "";
				image2x = featureObject.getString("image2x");
				if(image2x.equalsIgnoreCase("null")){
					image2x = null;
				}

				String image3x = "";
				image3x = featureObject.getString("image3x");
				if(image3x.equalsIgnoreCase("null")){
					image3x = null;
				}

				String title = "";
				title = featureObject.getString("title");
				if(title.equalsIgnoreCase("null")){
					title = null;
				}

				String description = "";
				description = featureObject.getString("description");
				if(description.equalsIgnoreCase("null")){
					description = null;
				}
				
				WhatsNewFeature newFeature = new WhatsNewFeature();
				newFeature.setVersion(version);
				newFeature.setPlatform(platform);
				
				newFeature.setImage1XURL(image1x);
				newFeature.setImage2XURL(image2x);
				newFeature.setImage3XURL(image3x);

				newFeature.setTitle(title);
				newFeature.setDescription(description);

				features.add(newFeature);
			}
		} catch(JSONException e){
			// Errors are only logged, so callers get a possibly empty list, never null.
			Log.e("FeatureBuilder", "Error receiving What's New Feature: " + e.getLocalizedMessage());
		}

		return features;
	}
}
