/*
 * Downloads a text document over HTTP in the background and hands it to registered listeners on
 * the UI thread. fetchWhatsNewAtURL starts an AsyncTask whose background step performs the GET and
 * joins the body's lines. Its completion step passes the result to each listener. Failures during
 * the request are logged and posted separately as error callbacks. Both paths share the listener
 * list, which changes only through the add and remove methods; both ignore null, and add also
 * ignores duplicates.
 */
package com.t11.skyview.view.whatsnew;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WhatsNewCommunicator{

	// DATA MEMBERS
	private ArrayList<WhatsNewCommunicatorListener> mCommunicatorListeners;

	// CONSTRUCTOR
	public WhatsNewCommunicator(){
		this.mCommunicatorListeners = new ArrayList<WhatsNewCommunicatorListener>();
	}

	// PUBLIC METHODS
	public void addWhatsNewCommunicatorListener(WhatsNewCommunicatorListener newListener){
		if(newListener != null){
			if(!this.mCommunicatorListeners.contains(newListener)){
				this.mCommunicatorListeners.add(newListener);
			}
		}
	}

	public void removeWhatsNewCommunicatorListener(WhatsNewCommunicatorListener removeListener){
		if(removeListener != null){
			this.mCommunicatorListeners.remove(removeListener);
		}
	}

	public void fetchWhatsNewAtURL(String urlString){
		// Each call starts a new task; AsyncTask.execute must be called from the UI thread.
		new DownloadJSONTask().execute(urlString);
	}

	// PRIVATE METHODS
	private String fetchJSONDataAtURL(String urlString)
	{
		// Stays null, and null is returned, when the URL is null or empty. Otherwise a builder
		// exists even if the request fails, so the caller then gets the empty string or the lines
		// read before the failure.
		StringBuilder builder = null;
		if(urlString != null)
		{
			if(urlString.length() > 0)
			{
				builder = new StringBuilder();
				HttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(urlString);
				try
				{
					HttpResponse response = client.execute(httpGet);
					StatusLine statusLine = response.getStatusLine();
					int statusCode = statusLine.getStatusCode();
					// Only status 200 counts. Any other code, including other 2xx codes, yields an
					// empty body and one error callback.
					if(statusCode == 200) {
						HttpEntity entity = response.getEntity();
						InputStream content = entity.getContent();
						BufferedReader reader = new BufferedReader(new InputStreamReader(content));
						String line;
						while((line = reader.readLine()) != null) {
							// readLine drops line breaks, so lines are joined with nothing between
							// them; for example, "{" and "}" become "{}".
							builder.append(line);
						}
						content.close();
					} else {
						Log.d("JSON", "Failed to download file with status code " + statusCode + ".");

						notifyCommunicationErrorReceived("Unable to download file.");
					}
				}
				catch(Exception exception)
				{
					Log.d("readJSONFeed", String.valueOf(exception.getLocalizedMessage()));

					notifyCommunicationErrorReceived(exception.getLocalizedMessage());
				}
				finally
				{
					// Also closes the response stream when reading it fails midway.
					client.getConnectionManager().shutdown();
				}
			}
		}

		return builder != null ? builder.toString() : null;
	}

	/**
	 * Called from onPostExecute, so listeners run on the UI thread. They receive the text even
	 * after an error was reported, whether it is null, empty or partial.
	 */
	private void notifyCommunicationReceived(String jsonData){
		Iterator<WhatsNewCommunicatorListener> itr = this.mCommunicatorListeners.iterator();
		while(itr.hasNext())
		{
			WhatsNewCommunicatorListener nextListener = itr.next();
			nextListener.onJSONDataReceived(jsonData);
		}
	}

	// Called on the download thread; listeners hear the error on the UI thread, before the result.
	private void notifyCommunicationErrorReceived(final String error){
		new Handler(Looper.getMainLooper()).post(new Runnable(){
			@Override
			public void run(){
				Iterator<WhatsNewCommunicatorListener> itr = mCommunicatorListeners.iterator();
				while(itr.hasNext())
				{
					WhatsNewCommunicatorListener nextListener = itr.next();
					nextListener.onJSONDataErrorReceived(error);
				}
			}
		});
	}

	// INNER CLASS DEFINITIONS
	private class DownloadJSONTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected String doInBackground(String... urlStrings)
		{
			// Only the first URL is used; fetchWhatsNewAtURL always passes exactly one.
			String urlString = urlStrings[0];

			return fetchJSONDataAtURL(urlString);
		}

		@Override
		protected void onPostExecute(String jsonData)
		{
			notifyCommunicationReceived(jsonData);
		}
	}

	// INTERFACE DEFINITIONS
	public interface WhatsNewCommunicatorListener
	{
		public void onJSONDataReceived(String jsonData);

		public void onJSONDataErrorReceived(String error);
	}
}
