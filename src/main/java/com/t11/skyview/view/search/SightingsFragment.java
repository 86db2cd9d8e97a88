package com.t11.skyview.view.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.MainActivity;
import com.t11.skyview.database.DBAccess;
import com.t11.skyview.library.R;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.sightings.Sighting;
import com.t11.skyview.sightings.SightingsEngine;
import com.t11.skyview.view.custom.TEImageButton;

import app.search.MultiListAdapter;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** SightingsFragment provides a view to see a list of sightings */
public class SightingsFragment extends Fragment implements SightingsEngine.SightingsListener {

	/** Returns a newly instantiated SightingsFragment */
	public static final SightingsFragment newInstance() {
		return new SightingsFragment();
	}

	// Private properties

	private View mSightingsView;

	private ListView mSightingsListView;
	private MultiListAdapter mSightingsListAdapter;

	private LinearLayout mNoSightingsLayout;
	private ImageView mNoSightingsImageView;

	// Selects the tapped sighting's body and returns to the main activity
	private AdapterView.OnItemClickListener mSightingsBodyOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			BodyInfo body = ((Sighting) mSightingsListAdapter.getItem(position)).getBody();

			if (body != null) {
				SceneViewController svc = SceneViewController.getInstance();
				svc.selectBody(body);

				Intent intent = new Intent(getActivity(), MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		}
	};

	// Public overrides from Fragment

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Register as a sightings listener
		SightingsEngine.getInstance().addSightingsListener(this);

		// Filter out past sightings
		ArrayList<Sighting> sightingArrayList = filterOutPastSightings(SightingsEngine
				.getInstance().getSightingsList());

		// Inflate view and set up ListView and adapter
		mSightingsView = inflater.inflate(R.layout.fragment_search_sightings, container, false);

		// The adapter must exist before the listener can fire into it. onCreateView runs on the
		// main thread, and onSightingsChanged only posts to the main looper, so any update from
		// the engine runs after this method returns.
		mSightingsListView = (ListView) mSightingsView.findViewById(R.id.sightingsListView);
		mSightingsListAdapter = new MultiListAdapter(this, getActivity()
				.getApplicationContext(), sightingArrayList);
		mSightingsListView.setAdapter(mSightingsListAdapter);
		mSightingsListView.setClickable(true);
		mSightingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Sighting sighting = (Sighting) mSightingsListAdapter.getItem(position);
				BodyInfo body = sighting.getBody();

				if (body != null) {
					SceneViewController svc = SceneViewController.getInstance();
					svc.selectBody(body);

					Intent intent = new Intent(getActivity(), MainActivity.class);
					// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity, finishing
					// activities above it, instead of starting a new instance.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
		});

		// Get "no sightings" layout and image view
		mNoSightingsLayout = (LinearLayout) mSightingsView.findViewById(R.id.noSightingsLayout);
		mNoSightingsImageView = (ImageView) mSightingsView.findViewById(R.id.noSightingsImageView);
		
		// Register context menu for ListView
		registerForContextMenu(mSightingsListView);

		// Initialize UI
		updateUI();

		return mSightingsView;
	}

	@Override
	public void onDestroyView() {
		// The page is registered again by the next onCreateView.
		SightingsEngine.getInstance().removeSightingsListener(this);
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Apply night filter mode if active
		SceneViewController.NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity()
				.getApplicationContext());

		// Holds a color resource id, resolved in setDivider. Dark grey applies when no night
		// filter is active.
		int dividerColor = R.color.teDarkDarkGrey;
		
		switch(mode) {
		case RED_FILTER:
			getActivity().setTheme(R.style.PreferencesTheme_Red);
			dividerColor = R.color.teDarkestNightRed;
			// Only filtered modes force a black background. The default keeps the layout's own
			// background.
			mSightingsView.setBackgroundColor(getResources().getColor(android.R.color.black));
			break;
		case GREEN_FILTER:
			getActivity().setTheme(R.style.PreferencesTheme_Green);
			dividerColor = R.color.teDarkestNightGreen;
			mSightingsView.setBackgroundColor(getResources().getColor(android.R.color.black));
			break;
		default:
			getActivity().setTheme(R.style.PreferencesTheme);
			break;
		}
		
		mSightingsListView.setDivider(new ColorDrawable(getResources().getColor(dividerColor)));
		mSightingsListView.setDividerHeight(1);
		
		int colorFilter = SceneViewController.NightFilterMode.getCurrentNightFilterModeColor(getActivity(), mode);
		// Tinting is skipped with no filter, so the image keeps its own colors. The tint mutates
		// the drawable returned by getDrawable.
		if (mode != SceneViewController.NightFilterMode.NO_FILTER) {
			mNoSightingsImageView.getDrawable().setColorFilter(colorFilter,
					PorterDuff.Mode.MULTIPLY);
		}	
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean callSuper = false;
		boolean handled = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Pop the current fragment off the stack; the tap is handled only if one was popped
			handled = getParentFragmentManager().popBackStackImmediate();
			break;
		default:
			callSuper = true;
		}

		// Home is consumed here when it popped a fragment. Every other item falls through to the superclass.
		return callSuper ? super.onOptionsItemSelected(item) : handled;
	}

	// Private methods

	/**
	 * Returns a new ArrayList<Sighting> that has those elements filtered out
	 * whose end date lies before now
	 */
	private ArrayList<Sighting> filterOutPastSightings(List<Sighting> sightings) {
		ArrayList<Sighting> resultList = new ArrayList<Sighting>();

		// Get current time
		Date now = new Date();

		for (Sighting sighting : sightings) {
			// Keeps sightings ending at or after now. One whose end date equals now is kept.
			if (!sighting.getEndDate().before(now)) {
				resultList.add(sighting);
			}
		}

		return resultList;
	}

	// Public overrides from SightingsEngine.SightingsListener

	@Override
	public void onSightingsChanged(SightingsEngine engine, final List<Sighting> sightings) {
		// Move to the UI thread
		Handler handler = new Handler(Looper.getMainLooper());

		// Views may only be touched on the main thread, and this callback can arrive from any
		// thread.
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Clearing and adding through ArrayAdapter keeps getItem in step with items.
				// Both must end up with the same filtered sightings in the same order.
				mSightingsListAdapter.clear();

				// Filter out past sighting entries
				ArrayList<Sighting> filteredSightings = filterOutPastSightings(sightings);

				// updateUI and getCount read items, so it must be replaced before
				// notifyDataSetChanged and updateUI.
				mSightingsListAdapter.items = new ArrayList<Sighting>(filteredSightings);
				mSightingsListAdapter.addAll(filteredSightings);
				mSightingsListAdapter.notifyDataSetChanged();

				updateUI();
			}
		});
	}

	// Private properties and methods

	private void updateUI() {
		// An empty list hides the ListView and shows the no-sightings layout instead.
		if (mSightingsListAdapter.items.size() <= 0) {
			mSightingsListView.setVisibility(View.GONE);
			mNoSightingsLayout.setVisibility(View.VISIBLE);
		} else {
			mSightingsListView.setVisibility(View.VISIBLE);
			mNoSightingsLayout.setVisibility(View.GONE);
		}
	}

	/*
	 * Adapter used by rows in the Sightings list
	 */
	public class SightingsListAdapter extends ArrayAdapter<Sighting> {
		private List<Sighting> mObjects = null;

		private LayoutInflater mInflater;
		private ViewHolder mViewHolder;

		public SightingsListAdapter(Context context, List<Sighting> objects) {
			super(context, 0, objects);

			// Rows and counts come from this copy. ArrayAdapter keeps its own list for getItem, so
			// both lists must hold the same filtered sightings or a tap can resolve to a sighting
			// other than the one shown.
			mObjects = new ArrayList<Sighting>(objects);
			// Uses the activity's inflater rather than the application context passed to super, so
			// rows are inflated with the activity's theme.
			mInflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mObjects.size();
		}

		@SuppressLint("CutPasteId")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_search_sighting_body_list_row, parent,
						false);

				// Cache the view subviews for speed
				mViewHolder = new ViewHolder();
				mViewHolder.bodyTextView = (TextView) convertView.findViewById(R.id.sightingsBodyNameTextView);
				mViewHolder.bodyDescriptionTextview = (TextView) convertView.findViewById(R.id.sightingsDescriptionTextView);
				mViewHolder.dateTextView = (TextView) convertView.findViewById(R.id.sightingsTimeTextView);
				mViewHolder.bodyImageView = (ImageView) convertView.findViewById(R.id.sightingsBodyImageView);
				mViewHolder.calendarButton = (TEImageButton) convertView.findViewById(R.id.sightingsCalendarButton);

				convertView.setTag(mViewHolder);
			} else {
				// Get the ViewHolder back to get fast access to the cached views
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			// Set the body name and time
			Sighting sighting = mObjects.get(position);
			BodyInfo body = sighting.getBody();

			Date now = new Date();

			String timeString;

			Date startDate = sighting.getStartDate();
			Date endDate = sighting.getEndDate();

			// If the current sighting is possibly observable right now
			if (startDate.before(now) && endDate.after(now)) {

				timeString = "Now";

				// In-progress sightings cannot be scheduled. Both branches set enabled and alpha
				// because recycled rows keep the previous row's state.
				mViewHolder.calendarButton.setEnabled(false);
				mViewHolder.calendarButton.setAlpha(0.5f); // 50% transparent
			} else {
				// Get a short time string from sighting's local day
				DateFormat fmt = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
				timeString = fmt.format(sighting.getStartDate());

				mViewHolder.calendarButton.setEnabled(true);
				mViewHolder.calendarButton.setAlpha(1.0f); // 100% opaque
			}

			// Use the short display name
			String bodyName = DBAccess.getBodyForBodyID(body.getBodyId()).getDisplayShortName();

			mViewHolder.bodyTextView.setText(bodyName);
			mViewHolder.dateTextView.setText(timeString);
			mViewHolder.bodyDescriptionTextview.setText(DBAccess.getDescriptionForSighting(sighting));

			// Generic satellite image, except for the bodies with IDs 25544 and 20580
			if (body.getCategoryMask() == BodyInfo.Category_Satellite_Earth
					&& body.getBodyId() != BodyInfo.ISS_BODY_ID
					&& body.getBodyId() != BodyInfo.HST_BODY_ID) {
				mViewHolder.bodyImageView.setImageDrawable(getResources().getDrawable(R.drawable.search_sightings_satellite));
			} else {
				// A recycled row must not keep the previous body's image when this one has none.
				mViewHolder.bodyImageView.setImageDrawable(null);
				String filename = DBAccess.getImageFilenameForBodyID(body.getBodyId());
				if (filename != null && filename.length() > 0) {
					File file = new File(filename);
					if (file.exists()) {
						Uri uri = Uri.fromFile(file);
						mViewHolder.bodyImageView.setImageURI(uri);
					}
				}
			}
			
			// Toggle the sighting notification via the calendar button
			final TEImageButton calendarButton = (TEImageButton) convertView.findViewById(R.id.sightingsCalendarButton);
	        // The tag carries this row's sighting, so a recycled button acts on the sighting it
	        // currently shows. The listener is replaced on every bind.
	        calendarButton.setTag(sighting);

	        calendarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Sighting s = (Sighting) v.getTag();
					boolean isSightingEventScheduled = SightingsEngine.getInstance().containsNotificationForSighting(s);
					if (isSightingEventScheduled) {
						SightingsEngine.getInstance().removeNotificationForSighting(s);
						calendarButton.setImageDrawable(getResources().getDrawable(R.drawable.detail_calendar_passover_not_added));
					} else {
						// A failed add leaves the not-added icon in place.
						boolean added = SightingsEngine.getInstance().addNotificationForSighting(s);
						
						// Only change the image if successful
						if (added)
							calendarButton.setImageDrawable(getResources().getDrawable(R.drawable.detail_calendar_passover_added));
					}
				}
			});

	        // Set initial state of calendar button
	        if (SightingsEngine.getInstance().containsNotificationForSighting(sighting)) {
	        	// The icon is set from the engine on every bind, since recycled rows keep the last
	        	// row's icon.
	        	mViewHolder.calendarButton.setImageDrawable(getResources().getDrawable(R.drawable.detail_calendar_passover_added));
            } else {
            	mViewHolder.calendarButton.setImageDrawable(getResources().getDrawable(R.drawable.detail_calendar_passover_not_added));
            }
	        
	        // Preferences are read on every row bind, so a mode change is picked up as rows are
	        // redrawn.
	        mViewHolder.calendarButton.setNightFilterMode(SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity()));

			return convertView;
		}
	}
	
	/* ViewHolder for cached views in the SightingsListAdapter */
    private static class ViewHolder {
        public TextView bodyTextView;
        public TextView bodyDescriptionTextview;
        public TextView dateTextView;
        public ImageView bodyImageView;
        public TEImageButton calendarButton;
	}
}
