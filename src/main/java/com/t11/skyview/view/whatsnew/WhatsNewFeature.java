/*
 * Holds one feature entry's text and three image URLs for different screen scales, and can fetch
 * one of those images in the background. asynchronouslyDownloadFeatureImageForScreenScale picks a
 * URL by scale and runs a DownloadImageTask that decodes the stream off the UI thread. On
 * completion the task stores the bitmap in this object and tells each registered listener.
 * Listeners are kept in a list without duplicates or nulls, and are told only when a bitmap was
 * decoded.
 */
package com.t11.skyview.view.whatsnew;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class WhatsNewFeature{

	// INSTANCE DATA MEMBERS
	private int version;
	private String platform;
	
	private String title;
	private String description;
	private String image1XURL;
	private String image2XURL;
	private String image3XURL;
	private Bitmap featureBitmap;

	private ArrayList<WhatsNewFeatureListener> mListeners;
	
	// CONSTRUCTOR
	public WhatsNewFeature(){
		mListeners = new ArrayList<WhatsNewFeatureListener>();
	}
		
	// LISTENER DELEGATION
	public void addWhatsNewFeatureListener(WhatsNewFeatureListener aListener){
		if(aListener != null){
			if(!this.mListeners.contains(aListener)){
				this.mListeners.add(aListener);
			}
		}
	}
	
	public void removeWhatsNewFeatureListener(WhatsNewFeatureListener aListener){
		if(aListener != null){
			this.mListeners.remove(aListener);
		}
	}
	
	/**
	 * Listeners are called in the order they were added, on the thread that calls this; here that
	 * is onPostExecute on the UI thread.
	 */
	private void notifyFeatureDownloadedImage(Bitmap theImage){
		Iterator<WhatsNewFeatureListener> itr = this.mListeners.iterator();
		while(itr.hasNext())
		{
			WhatsNewFeatureListener nextListener = itr.next();
			nextListener.onWhatsNewFeatureDownloadedFeatureImage(this, theImage);
		}
	}
	
	// PUBLIC METHODS
	public void asynchronouslyDownloadFeatureImageForScreenScale(int aScale){
		// Scales other than 1, 2 or 3 leave the empty string, and a null or empty URL for the
		// chosen scale is skipped too. In both cases no task starts and no listener is told; for
		// example, scale 4 does nothing.
		String loadURLString = "";
		switch(aScale){
		case 1:{
			loadURLString = this.image1XURL;
		}break;
		case 2:{
			loadURLString = this.image2XURL;
		}break;
		case 3:{
			loadURLString = this.image3XURL;
		}break;
		}

		if(loadURLString != null && loadURLString.length() > 0){
			// Each call starts a separate task, so calling twice downloads twice, and the task
			// that finishes later sets featureBitmap last.
			new DownloadImageTask(this.featureBitmap).execute(loadURLString);
		}
	}
	
	/**
	 * For example, version 3, platform "android" and title "Stars" give "Version: 3, Platform:
	 * android. Feature title: Stars" followed by a newline.
	 */
	public String toString(){
		return "Version: " + this.version + ", Platform: " + this.platform + ". Feature title: " + this.title + "\n";
	}
	
	// ACCESSORS
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getImage1XURL() {
		return image1XURL;
	}
	public void setImage1XURL(String image1xurl) {
		image1XURL = image1xurl;
	}
	public String getImage2XURL() {
		return image2XURL;
	}
	public void setImage2XURL(String image2xurl) {
		image2XURL = image2xurl;
	}
	public String getImage3XURL() {
		return image3XURL;
	}
	public void setImage3XURL(String image3xurl) {
		image3XURL = image3xurl;
	}
	public Bitmap getFeatureBitmap() {
		return featureBitmap;
	}
	
	// INTERFACE DEFINITIONS
	public interface WhatsNewFeatureListener{
		public void onWhatsNewFeatureDownloadedFeatureImage(WhatsNewFeature theFeature, Bitmap theImage);
	}
	
	// INNER CLASS DEFINITIONS
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap>{
	    private Bitmap mOutputBitmap;

	    public DownloadImageTask(Bitmap aBitmap) {
	    	mOutputBitmap = aBitmap; 
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urlString = urls[0];
	        Bitmap bitmap = null;
	        if(urlString != null){
	        	if(urlString.length() > 0){
	        		InputStream in = null;
	   	         try {
	   	             in = new URL(urlString).openStream();
	   	             // decodeStream returns null for data it can't decode, which, like any
	   	             // exception, leaves the result null.
	   	             bitmap = BitmapFactory.decodeStream(in);
	   	         } catch (Exception e) {
	   	             Log.e(">>> Whats New Feature", " Image DL Error: " + e.getMessage());
	   	         }
	   	         finally{
	   	        	 // The stream is closed whether decoding worked or not, and a failure while
	   	        	 // closing is ignored.
	   	        	 try {
						if(in != null){
							in.close();
						}
					} catch (IOException e) {
					}
	   	         }
	        	}
	        }
	        
	        return bitmap;
	    }

	    protected void onPostExecute(Bitmap result) {
	        mOutputBitmap = result;
	        // Stores the result on the outer feature even when it is null, which clears any
	        // earlier image.
	        featureBitmap = result;
	        
	        Log.w(">>> Whats New Feature", "Image downloaded.");
	        
	        // Listeners are told only about a real image, so a failed download reaches them as
	        // silence.
	        if(result != null){
	        	notifyFeatureDownloadedImage(mOutputBitmap);
	        }
	    }
	}
}
