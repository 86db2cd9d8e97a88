/*
 * Fetches a list of What's New features from a URL and hands it to registered listeners.
 * fetchRemoteFeaturesAtURL creates one communicator the first time, registers itself as its
 * listener and starts the fetch, and the communicator calls back with JSON or an error.
 * FeatureBuilder turns received JSON into features. The first feature's version is kept, image
 * downloads start for each feature, and listeners are notified. Errors are passed straight
 * through, and one eagerly built instance serves the whole app.
 */
package com.t11.skyview.view.whatsnew;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class that manages the provision of Whats New data
 * to the rest of the application
 */
public class WhatsNewManager implements WhatsNewCommunicator.WhatsNewCommunicatorListener
{

	private List<WhatsNewFeature> mReceivedFeatures;
	private int mWhatsNewFeatureVersion;
	/**
	 * Kept in registration order with no duplicates or nulls, and notifications go out in that
	 * order.
	 */
	private ArrayList<WhatsNewManagerListener> mManagerListeners;

	private WhatsNewCommunicator mCommunicator;

	public interface WhatsNewManagerListener
	{
		public void onWhatsNewFeaturesReceived(List<WhatsNewFeature> featuresArray);

		public void onWhatsNewFeaturesError(String errorString);
	}

	public void addWhatsNewManagerListener(WhatsNewManagerListener listener)
	{
		if (listener != null && !mManagerListeners.contains(listener))
		{
			mManagerListeners.add(listener);
		}
	}

	public void removeWhatsNewManagerListener(WhatsNewManagerListener listener)
	{
		if (listener != null)
		{
			mManagerListeners.remove(listener);
		}
	}

	private void notifyFeaturesReceived(List<WhatsNewFeature> featuresArray)
	{
		for (WhatsNewManagerListener listener : mManagerListeners)
		{
			listener.onWhatsNewFeaturesReceived(featuresArray);
		}
	}

	private void notifyErrorReceived(String errorString)
	{
		for (WhatsNewManagerListener listener : mManagerListeners)
		{
			listener.onWhatsNewFeaturesError(errorString);
		}
	}

//Singleton implementation

	private static final WhatsNewManager INSTANCE = new WhatsNewManager();

	public static WhatsNewManager getInstance()
	{
		return INSTANCE;
	}

	private WhatsNewManager()
	{
		mManagerListeners = new ArrayList<WhatsNewManagerListener>();
	}

	public void fetchRemoteFeaturesAtURL(String urlString)
	{

		Log.w(">>> WhatsNewManager", "Fetching remote whats new features.");

		// The communicator is created once and reused, so repeated fetches don't register this
		// manager with it twice.
		if (mCommunicator == null)
		{
			mCommunicator = new WhatsNewCommunicator();
			mCommunicator.addWhatsNewCommunicatorListener(this);
		}

		mCommunicator.fetchWhatsNewAtURL(urlString);

	}

	@Override
	public void onJSONDataReceived(String jsonDataString)
	{

		FeatureBuilder featureBuilder = FeatureBuilder.getInstance();
		Log.w(">>> WhatsNewManager", "Received remote whats new features.");
		// Copies the builder's result into a new list, replacing the result of any earlier fetch.
		mReceivedFeatures = new ArrayList<WhatsNewFeature>(featureBuilder.getFeatureArrayFromJSONData(jsonDataString));

		// An empty result notifies no one, and the version from the last non-empty fetch stays;
		// getHasFeaturesToDisplay then returns false.
		if (mReceivedFeatures.size() > 0)
		{
			// The version is taken from the first feature only.
			mWhatsNewFeatureVersion = mReceivedFeatures.get(0).getVersion();

			//Fetch the feature images
			Log.w(">>> WhatsNewManager", "Starting asynch feature image download.");

			for (WhatsNewFeature nextFeature : mReceivedFeatures)
			{
				// Downloads start before listeners are notified, and they are not awaited.
				nextFeature.asynchronouslyDownloadFeatureImageForScreenScale(2);
			}
			notifyFeaturesReceived(mReceivedFeatures);
		}
	}

	@Override
	public void onJSONDataErrorReceived(String errorString)
	{
		notifyErrorReceived(errorString);
	}

	public List<WhatsNewFeature> getReceivedFeaturesList()
	{
		// The view wraps the list from the latest fetch; a later fetch builds a new list, so a
		// view taken earlier keeps the old features.
		return Collections.unmodifiableList(mReceivedFeatures);
	}

	public boolean getHasFeaturesToDisplay()
	{
		return (mReceivedFeatures != null && mReceivedFeatures.size() > 0);
	}

	public int getWhatsNewFeatureVersion()
	{
		// Zero until a non-empty fetch has been received.
		return mWhatsNewFeatureVersion;
	}
}
