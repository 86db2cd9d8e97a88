/*
 * Draws the interactive layer over the sky scene: a header with the targeted or selected body's
 * name, a sliding tray of tidbits and details, a scrubber time label, a coordinate readout, and
 * control buttons. In onCreate the fragment registers with the SceneViewController singleton for
 * selection, track, reticle and sensor-status callbacks, and it removes them in onDestroy. Each
 * callback posts its view work to the UI thread. The tray is in one of three TidbitTrayStatus
 * states, held in mTidbitTrayStatus; buttons, taps and vertical drags move between them through
 * the three setTidbitView...WithAnimation methods, which also set that field. Button actions that
 * reach beyond the overlay go to the host activity, which onAttach requires to implement
 * OnSceneOverlayControlActionListener.
 */
package com.t11.skyview.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher.ViewFactory;

import com.t11.skyview.database.DBAccess;
import com.t11.skyview.library.R;
import com.t11.skyview.scene.BodyInfo;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.scene.SceneViewController.NightFilterMode;
import com.t11.skyview.scene.ReticleAttitudeListener;
import com.t11.skyview.scene.BodySelectionListener;
import com.t11.skyview.scene.SceneViewController.SensorStatus;
import com.t11.skyview.scene.SensorStatusListener;
import com.t11.skyview.scene.ScrubberListener;
import com.t11.skyview.sound.SoundController;
import com.t11.skyview.view.custom.AutoResizeTextView;
import com.t11.skyview.view.custom.OnSwipeTouchListener;
import com.t11.skyview.view.custom.TEImageButton;
import com.pelvera.XoneTip;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SceneOverlayFragment 
		extends Fragment
		implements BodySelectionListener,
					OnTouchListener,
					ScrubberListener,
					ReticleAttitudeListener,
					OnSharedPreferenceChangeListener,
					SensorStatusListener {
	
	
	public static final String TAG =
			SceneOverlayFragment.class.getSimpleName();
	
	/**
	 * Set in onAttach to the host activity. The button handlers null-check it before forwarding an
	 * action.
	 */
	private OnSceneOverlayControlActionListener mControlListener;
	
	private View mSceneOverlayView;
	/**
	 * Kept from onAttach. The scrubber and reticle callbacks null-check it before posting work
	 * with runOnUiThread; it is also the context for preference reads.
	 */
	private Activity mParentActivity;
	
	private RelativeLayout mTiddyTitleAndSubtitleView;
	private RelativeLayout mDetailViewContainerView;
	private LinearLayout mTiddyTitleBarLinearLayout;
	private ScrollView mDetailView;
	private ImageView mDetailViewSelectedBodyImageView;
	private TEImageButton mDetailViewFavoriteButton;
	private LinearLayout mDetailViewBodyDataContainer;
	private TextView mDetailViewSelectedBodyTextView;
	private TextView mScrubberTextView;
	private TextView mRaAzTextView;
	private TextView mDecElTextView;
	private TEImageButton mHamburgerButton;
	private TEImageButton mSearchButton;
	private TEImageButton mITiddyButton;
	private TEImageButton mSnapshotButton;
	
	private TextSwitcher mTiddySelectedBodySubtitleTextSwitcher;
	/**
	 * The subtitle TextSwitcher calls makeView to build each child it swaps between. Each child is
	 * inflated without a parent and made neither clickable nor focusable, so the subtitle itself
	 * takes no taps.
	 */
	private ViewFactory mTiddySelectedBodySubtitleTextViewViewFactory = new ViewFactory() {
		
		@Override
		public View makeView() {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			AutoResizeTextView artv = (AutoResizeTextView) inflater.inflate(R.layout.layout_tidbit_subtitle_textview, null);
			artv.setClickable(false);
			artv.setFocusable(false);
			return artv;
		}
	};
	/**
	 * Builds the tidbit switcher's children. On each child, a tap or a left swipe shows the next
	 * tidbit and a right swipe shows the previous one.
	 */
	private ViewFactory mTiddyTidbitTextViewViewFactory = new ViewFactory() {
		
		@Override
		public View makeView() {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			
			TextView tiddyTextView = (TextView) inflater.inflate(R.layout.layout_tidbit_textview, null);
			tiddyTextView.setClickable(true);
			tiddyTextView.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
	            @Override
	            public void onTap() {
	            	showNextTidbit();
	            }
	            
	            public void onSwipeRight() {
	            	showPrevTidbit();
	            }

	            public void onSwipeLeft() {
	            	showNextTidbit();
	            }

	        });
			return tiddyTextView;
		}
	};
	
	private TextSwitcher mTiddyTidbitTextSwitcher;
	private RelativeLayout mTiddyTidbitView;
	private TEImageButton mNextTidbitButton;
	private TEImageButton mXButton;
	
	private AutoResizeTextView mTiddySelectedBodyTextView;
	private ImageView mITiddyButtonGlowImageView;
	
	private Dialog mInterferenceDialog;
	
	/**
	 * The distance between the finger's raw Y and the container's top, taken at ACTION_DOWN. Each
	 * move subtracts it so the container keeps the same offset under the finger.
	 */
	private int yDelta;
	/**
	 * The last vertical velocity of the drag in pixels per second, negative when moving up. Its
	 * sign and size decide the tray state on release.
	 */
	private int mYVelocity;
	
	private int mShortAnimationDuration;
    
	/**
	 * Whether the detail view has ever been maximized. It is loaded from preferences in
	 * onActivityCreated and, on the first maximize, set true and saved. While it is false,
	 * selecting a body makes the info button glow.
	 */
	private boolean mDetailViewWasSeen;
    /**
     * Set from the coordinate display preference in onResume. When this flag and mIsRaDecVisible
     * are both false, reticle updates do no formatting work.
     */
    private boolean mIsAzElVisible;
	/**
	 * When true, the readout shows RA/Dec; otherwise it shows azimuth and elevation.
	 */
	private boolean mIsRaDecVisible;
	
	private VelocityTracker mVelocityTracker;
	
	/**
	 * Hides the scrubber label 1500 ms after the scrubber leaves a track. Any pending task is
	 * cancelled when the scrubber re-enters, when the activity is created again, and in onDestroy.
	 */
	private Timer mScrubberTimer;
	/**
	 * One Date object reused for every scrubber time update.
	 */
	private Date mScrubberDate;
	
	/**
	 * Starts collapsed. Only the three setTidbitView...WithAnimation methods change it. The
	 * fragment is retained across activity recreation, so this value is re-applied to the new
	 * views after layout.
	 */
	private TidbitTrayStatus mTidbitTrayStatus = TidbitTrayStatus.TIDBIT_TRAY_COLLAPSED;
	
	private XoneTip mXoneTip;
	
	/**
	 * The tidbit currently shown. Re-expanding the tray puts it back into the switcher, and
	 * collapsing sets it to null.
	 */
	private String mCurrentTidbitText;
	

    public static SceneOverlayFragment newInstance() {
    	return new SceneOverlayFragment();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps this object and its fields across activity recreation. The tray state and current
        // tidbit therefore survive a rotation, and the controller registrations below are made
        // once per instance.
        setRetainInstance(true);
        
        // Each registration is paired with a removal in onDestroy, so the singleton controller
        // does not keep calling a destroyed fragment.
        SceneViewController.getInstance().addSelectionListener(this);
        SceneViewController.getInstance().addTrackListener(this);
        SceneViewController.getInstance().addReticleListener(this);
        SceneViewController.getInstance().addSensorStatusListener(this);
    }
    
    @Override
    public void onDestroy() {
    	SceneViewController.getInstance().removeSelectionListener(this);
        SceneViewController.getInstance().removeTrackListener(this);
        SceneViewController.getInstance().removeReticleListener(this);
        SceneViewController.getInstance().removeSensorStatusListener(this);	
        // Stops a pending hide of the scrubber label so the timer task does not run after the
        // fragment is gone.
        if (mScrubberTimer != null) {
        	mScrubberTimer.cancel();
        	mScrubberTimer = null;
        }
        
        super.onDestroy();
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no overlay is inflated and none of
        // the view fields below are set.
        if (container == null) {
            return null;
        }
        
        // The platform's short animation time. It is used for every animated transition; passing
        // animate=false to the tray methods uses 0 instead.
        mShortAnimationDuration = getResources().
        		getInteger(android.R.integer.config_shortAnimTime);

        mSceneOverlayView = inflater.inflate(R.layout.layout_scene_overlay,
        		container, false);
        
        mTiddyTitleAndSubtitleView = (RelativeLayout) mSceneOverlayView.findViewById(R.id.tiddyTitleAndSubtitleView);
        
        mDetailViewContainerView = (RelativeLayout) mSceneOverlayView.findViewById(R.id.detailViewContainerView);
        // Drags on the tray container go to this fragment's onTouch, which slides the tray and
        // picks a state on release.
        mDetailViewContainerView.setOnTouchListener(this);
        
        // This must run after mDetailViewContainerView has been looked up, because it changes that
        // view's layout params.
        setDetailViewHeightToMatchDeviceHeight();
               
        mTiddyTitleBarLinearLayout = (LinearLayout) mSceneOverlayView.findViewById(R.id.tiddyTitleBarLinearLayout);
        
        mDetailView = (ScrollView) mSceneOverlayView.findViewById(R.id.detailView);
        mDetailViewSelectedBodyImageView = (ImageView) mSceneOverlayView.findViewById(R.id.detailViewSelectedBodyImage);
        mDetailViewFavoriteButton = (TEImageButton) mSceneOverlayView.findViewById(R.id.detailViewFavoriteButton);
        // Toggles the favorite flag of the controller's selected body. It reads the stored flag,
        // writes the opposite value, and redraws the star to match.
        mDetailViewFavoriteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int bodyID = SceneViewController.getInstance().getSelectedBody().getBodyId();
				boolean isFavorite = DBAccess.isBodyFavorite(bodyID);
				if (isFavorite) {
					DBAccess.setBodyFavorite(bodyID, false);
					updateDetailViewFavoriteButtonUI(false);
				} else {
					DBAccess.setBodyFavorite(bodyID, true);
					updateDetailViewFavoriteButtonUI(true);
				}
			}
		});
        
        mDetailViewBodyDataContainer = (LinearLayout) mSceneOverlayView.findViewById(R.id.detailViewBodyDataContainer);
        mDetailViewSelectedBodyTextView = (TextView) mSceneOverlayView.findViewById(R.id.detailViewSelectedBodyTextView);
        // Makes links in the HTML description, which setTidbitViewMaximizedWithAnimation fills,
        // respond to taps.
        mDetailViewSelectedBodyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        
        mScrubberTextView = (TextView) mSceneOverlayView.findViewById(R.id.scrubberTextView);
        
        mRaAzTextView = (TextView) mSceneOverlayView.findViewById(R.id.raAzTextView);
        mDecElTextView = (TextView) mSceneOverlayView.findViewById(R.id.decElTextView);
        
        mHamburgerButton = (TEImageButton) mSceneOverlayView.findViewById(R.id.hamburgerButton);
        mHamburgerButton.setAlpha(0.65f);
        mHamburgerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (mControlListener != null) {
            		mControlListener.onToggleControlsOverlay();
            	}
            }
        });
        
        mSearchButton = (TEImageButton) mSceneOverlayView.findViewById(R.id.searchButton);
        mSearchButton.setAlpha(0.65f);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if (mControlListener != null) {
            		mControlListener.onShowSearch(true);
            	}
            }
        });
        
        mNextTidbitButton = (TEImageButton) mSceneOverlayView.findViewById(R.id.nextTiddyButton);
        mNextTidbitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	showNextTidbit();
            }
        });
        
        mXButton = (TEImageButton) mSceneOverlayView.findViewById(R.id.xButton);
        // In the expanded tray, clears the controller's selection; collapsing then happens in
        // onSelectionCleared. In the maximized tray, steps back to expanded. In the collapsed tray
        // it does nothing.
        mXButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mTidbitTrayStatus == TidbitTrayStatus.TIDBIT_TRAY_EXPANDED) {
					
					SceneViewController svc = SceneViewController.getInstance();
					svc.clearSelection();
					
				} else if (mTidbitTrayStatus == TidbitTrayStatus.TIDBIT_TRAY_MAXIMIZED) {
					setTidbitViewExpandedWithAnimation(true);
				}
			}
		});
        
        mITiddyButton = (TEImageButton) mSceneOverlayView.findViewById(R.id.iTiddyButton);
        // Switches between maximized and expanded. In the collapsed tray it asks the controller to
        // select the targeted body and leaves the tray change to the onBodySelected callback.
        mITiddyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mTidbitTrayStatus == TidbitTrayStatus.TIDBIT_TRAY_MAXIMIZED) {
					
					setTidbitViewExpandedWithAnimation(true);
					
				} else if (mTidbitTrayStatus == TidbitTrayStatus.TIDBIT_TRAY_EXPANDED) {
					
					setTidbitViewMaximizedWithAnimation(true);
					
				} else if (mTidbitTrayStatus == TidbitTrayStatus.TIDBIT_TRAY_COLLAPSED) {
					
					SceneViewController svc = SceneViewController.getInstance();
					svc.selectTargetedBody();
					
				}
			}
		});
        
        mITiddyButtonGlowImageView = (ImageView) mSceneOverlayView.findViewById(R.id.iTiddyButtonGlowImageView);
        
        mSnapshotButton = (TEImageButton) mSceneOverlayView.findViewById(R.id.snapshotButton);
        mSnapshotButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mControlListener != null) {
            		mControlListener.onCameraCapture();
            	}
			}
		});
        
        mTiddySelectedBodyTextView = (AutoResizeTextView) mSceneOverlayView.findViewById(R.id.tiddySelectedBodyTextView);
        // The text can shrink from its inflated size down to 14 so that long body names still fit.
        mTiddySelectedBodyTextView.setMaxTextSize(mTiddySelectedBodyTextView.getTextSize());
        mTiddySelectedBodyTextView.setMinTextSize(14.0f);
        mTiddySelectedBodyTextView.setClickable(true);
        // With no selection, a tap selects the targeted body. In the maximized tray it steps back
        // to expanded; in any other state it maximizes.
        mTiddySelectedBodyTextView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (SceneViewController.getInstance().getSelectedBody() == null) {
					SceneViewController.getInstance().selectTargetedBody();
				} else if (mTidbitTrayStatus == TidbitTrayStatus.TIDBIT_TRAY_MAXIMIZED) {
					setTidbitViewExpandedWithAnimation(true);
				} else {
					setTidbitViewMaximizedWithAnimation(true);
				}
			}
		});
        
        // Both switchers share these two Animation instances for fading in and out.
        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.animator.fade_in);
		Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.animator.fade_out);
        mTiddySelectedBodySubtitleTextSwitcher = (TextSwitcher) mSceneOverlayView.findViewById(R.id.tiddySelectedBodySubtitleTextSwitcher);
        mTiddySelectedBodySubtitleTextSwitcher.setFactory(mTiddySelectedBodySubtitleTextViewViewFactory);
        mTiddySelectedBodySubtitleTextSwitcher.setInAnimation(fadeIn);
        mTiddySelectedBodySubtitleTextSwitcher.setOutAnimation(fadeOut);
        mTiddySelectedBodySubtitleTextSwitcher.setClickable(false);
        
        mTiddyTidbitTextSwitcher = (TextSwitcher) mSceneOverlayView.findViewById(R.id.tiddyTidbitTextSwitcher);
        mTiddyTidbitTextSwitcher.setFactory(mTiddyTidbitTextViewViewFactory);
        mTiddyTidbitTextSwitcher.setInAnimation(fadeIn);
        mTiddyTidbitTextSwitcher.setOutAnimation(fadeOut);
        
        mTiddyTidbitView = (RelativeLayout) mSceneOverlayView.findViewById(R.id.tiddyTidbitView);

        // Applies the stored night filter once the buttons exist. onResume applies it again in
        // case the setting changed.
        NightFilterMode nightFilterMode = NightFilterMode.readDefaultSharedPreferences(getActivity().getApplicationContext());
        setNightFilterMode(nightFilterMode);

        // To make sure getHeight() != 0 when we use it
        
	  	ViewTreeObserver vto = mSceneOverlayView.getViewTreeObserver();
	  	vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
	
	  		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	  		// Jelly bean version
	  		@Override
	  		public void onGlobalLayout() {
	  			// Runs after the first layout, when the heights and bottoms used by the tray
	  			// methods are no longer zero. It moves the tray to its stored state without
	  			// animation, which on a retained fragment restores the state it had before the
	  			// view was rebuilt.
	  			switch (mTidbitTrayStatus) {
	  				case TIDBIT_TRAY_COLLAPSED:
	  					setTidbitViewCollapsedWithAnimation(false);
	  					break;
	  				case TIDBIT_TRAY_EXPANDED:
	  					setTidbitViewExpandedWithAnimation(false);
	  					break;
	  				case TIDBIT_TRAY_MAXIMIZED:
	  					setTidbitViewMaximizedWithAnimation(false);
	  					break;
	  			}
	  			// The listener removes itself after one run. Otherwise every later layout pass
	  			// would snap the tray back to its state position, even in the middle of a drag.
	  			ViewTreeObserver obs = mSceneOverlayView.getViewTreeObserver();
	  			// Before Jelly Bean only the older, deprecated name of this method exists.
	  			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	  				obs.removeOnGlobalLayoutListener(this);
	  			} else {
	  				obs.removeGlobalOnLayoutListener(this);
	  			}
	  		}
	  	});
        
        return mSceneOverlayView;
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

        // This background view may not be present in the activity, so it is null-checked before
        // use below.
        RelativeLayout sceneOverlayBackgroundView = (RelativeLayout) getActivity().findViewById(R.id.layout_scene_overlay);
        
        // The UI layout is made neither clickable nor enabled so it does not capture touch events
        RelativeLayout uiLayout = (RelativeLayout) getActivity().findViewById(R.id.uiLayout);
        uiLayout.setClickable(false);
        uiLayout.setEnabled(false);
        
        // The default comes from a boolean resource when the key has never been written.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
        mDetailViewWasSeen = sharedPreferences.getBoolean(getString(R.string.pref_key_detail_view_was_seen), 
				getResources().getBoolean(R.bool.pref_key_detail_view_was_seen_default));
        
        if (sceneOverlayBackgroundView != null) {
        	sceneOverlayBackgroundView.setClickable(false);
            sceneOverlayBackgroundView.setEnabled(false);
        }
         
		// Cancels a hide timer left over from before the activity was recreated around this
		// retained fragment.
		if (mScrubberTimer != null) {
			mScrubberTimer.cancel();
			mScrubberTimer = null;
		}
		
		// Re-applies the tray state only while a body is selected. In the expanded case it also
		// puts the remembered tidbit text back.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SceneViewController svc = SceneViewController.getInstance();
				if (svc.getSelectedBody() != null) {
					switch (mTidbitTrayStatus) {
		  				case TIDBIT_TRAY_COLLAPSED:
		  					setTidbitViewCollapsedWithAnimation(false);
		  					break;
		  				case TIDBIT_TRAY_EXPANDED:
		  					setTidbitViewExpandedWithAnimation(false);
		  			        mTiddyTidbitTextSwitcher.setText(mCurrentTidbitText);
		  					break;
		  				case TIDBIT_TRAY_MAXIMIZED:
		  					setTidbitViewMaximizedWithAnimation(false);
		  					break;
		  			}	
				}
			}
		});
    }
    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        try {
        	// Fails fast with a message naming the activity if the host does not implement the
        	// listener interface.
        	mControlListener = (OnSceneOverlayControlActionListener) activity;  
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnSceneOverlayControlActionListener");
        }
        mParentActivity = activity;
    }
    
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Night mode may have been changed in the settings meanwhile.
    	setNightFilterMode(NightFilterMode.readDefaultSharedPreferences(mParentActivity));
    	
    	// Load the user's coordinate display preference and set the text views.
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
    	// The preference is stored as a string, with the "off" value as its default. The three
    	// branches below compare it case-insensitively; a value matching none of them leaves both
    	// flags and the text views as they were.
    	String currentCoordinatePreference = sharedPreferences.getString(mParentActivity.getString(R.string.pref_key_display_coordinate_display), 
    			mParentActivity.getString(R.string.pref_key_display_coordinate_display_off));
    	
    	String coordOffPref = mParentActivity.getString(R.string.pref_key_display_coordinate_display_off);
    	String azElPref = mParentActivity.getString(R.string.pref_key_display_coordinate_display_azel);
    	String raDecPref = mParentActivity.getString(R.string.pref_key_display_coordinate_display_radec);
    	
    	if (currentCoordinatePreference.equalsIgnoreCase(coordOffPref)) {
			mIsAzElVisible = false;
			mIsRaDecVisible = false;
			mDecElTextView.setVisibility(View.GONE);
			mRaAzTextView.setVisibility(View.GONE);
		} else if (currentCoordinatePreference.equalsIgnoreCase(azElPref)) {
			mIsAzElVisible = true;
			mIsRaDecVisible = false;
			// Both text views are visible in either coordinate mode. onReticleAttitudeChanged
			// decides which pair of values they show.
			mDecElTextView.setVisibility(View.VISIBLE);
			mRaAzTextView.setVisibility(View.VISIBLE);
		} else if (currentCoordinatePreference.equalsIgnoreCase(raDecPref)) {
			mIsAzElVisible = false;
			mIsRaDecVisible = true;
			mDecElTextView.setVisibility(View.VISIBLE);
			mRaAzTextView.setVisibility(View.VISIBLE);
		}
    }
    
    
    
    @Override
	public void onSensorStatusChanged(SensorStatus status) {
		// REQUIRES_CALIBRATION shows a modal dialog, and READY dismisses it and frees the
		// orientation. Any other status is ignored.
		switch (status) {
			case REQUIRES_CALIBRATION:
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A dialog still shown from an earlier request is closed before its
							// reference is replaced.
							if (mInterferenceDialog != null) {
								mInterferenceDialog.dismiss();
							}
							mInterferenceDialog = new Dialog(getActivity());
							mInterferenceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							// Touches outside the dialog do not dismiss it.
							mInterferenceDialog.setCanceledOnTouchOutside(false);
							
					        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.layout_interference_dialog, null);
					        
					        ImageView interferenceImageView = (ImageView) dialogLayout.findViewById(R.id.interferenceDialogImage);
					        
					        // Tints the dialog image with the night color using MULTIPLY, which
					        // keeps the image's shading. With no filter the image is left
					        // untouched.
					        NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity());
					        
					        switch (mode) {
								case RED_FILTER:
									interferenceImageView.getDrawable().setColorFilter(getResources().getColor(R.color.teNightRed), PorterDuff.Mode.MULTIPLY);
									break;
								case GREEN_FILTER:
									interferenceImageView.getDrawable().setColorFilter(getResources().getColor(R.color.teNightGreen), PorterDuff.Mode.MULTIPLY);
									break;
								default:
									break;
					        }
					        
					        // Locks the screen to its current orientation while the dialog is
					        // shown. The READY branch sets it back to UNSPECIFIED.
					        getActivity().setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
					        		? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					        
					        mInterferenceDialog.setContentView(dialogLayout);
							mInterferenceDialog.show();
						}
					});
				}
				break;
			case READY:
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mInterferenceDialog != null) {
								mInterferenceDialog.dismiss();
								mInterferenceDialog = null;
							}
							
							getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						}
					});
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (mParentActivity != null) {
			String azElPref = mParentActivity.getString(R.string.pref_key_display_coordinate_display_azel);
	    	String raDecPref = mParentActivity.getString(R.string.pref_key_display_coordinate_display_radec);
	    	
	    	if (key.equalsIgnoreCase(azElPref) || key.equalsIgnoreCase(raDecPref)) {
	    		mIsAzElVisible = sharedPreferences.getBoolean(azElPref, false);
	    		mIsRaDecVisible = sharedPreferences.getBoolean(raDecPref, false);
	    	}
		}
	}

	/**
	 * After the star image is swapped, the night filter mode is read again and applied to the
	 * button.
	 */
	private void updateDetailViewFavoriteButtonUI(boolean isFavorite) {
		NightFilterMode nightFilterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity().getApplicationContext());
		
		if (isFavorite) {
			mDetailViewFavoriteButton.setImageResource(R.drawable.tidbit_star_filled);
		} else {
			mDetailViewFavoriteButton.setImageResource(R.drawable.tidbit_star);
		}
		
		mDetailViewFavoriteButton.setNightFilterMode(nightFilterMode);
	}
	
	/**
	 * The X button shows the minimize image in the maximized tray and the X image in any other
	 * state, and the night filter is applied again afterwards.
	 */
	private void updateXButtonUIWithTidbitTrayStatus(TidbitTrayStatus status) {
		NightFilterMode nightFilterMode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(getActivity().getApplicationContext());
		
		switch (status) {
			case TIDBIT_TRAY_MAXIMIZED:
				mXButton.setImageResource(R.drawable.tidbit_minimize);
				break;
			default:
				mXButton.setImageResource(R.drawable.tidbit_x);
				break;
			
		}
		
		mXButton.setNightFilterMode(nightFilterMode);
	}
	
    /**
     * Makes the tray container two pixels taller than the display. For example, a display height
     * of 1920 gives a container height of 1922. The maximized tray, whose container sits at the
     * top, then covers the whole screen.
     */
    private void setDetailViewHeightToMatchDeviceHeight() {
    	// Set the height of this view to that of the device display
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int height = size.y + 2;
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mDetailViewContainerView.getLayoutParams();
		layoutParams.height = height;
		
		mDetailViewContainerView.setLayoutParams(layoutParams);
    }
    
	/**
	 * Gets the next tidbit for the selected body from the database, shows it, and remembers it for
	 * restoring later. It is called from touch handlers and from onBodySelected's runnable; in
	 * both cases runOnUiThread runs the work at once because the caller is already on the UI
	 * thread.
	 */
	protected void showNextTidbit() {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SceneViewController svc = SceneViewController.getInstance();
				String nextTiddy = DBAccess.getNextTidbitForBody(svc.getSelectedBody());
		        mTiddyTidbitTextSwitcher.setText(nextTiddy);
		        mCurrentTidbitText = nextTiddy;
			}
		});
	}
	
	/**
	 * Mirrors showNextTidbit, stepping back through the body's tidbits instead.
	 */
	protected void showPrevTidbit() {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SceneViewController svc = SceneViewController.getInstance();
				String previousTiddy = DBAccess.getPreviousTidbitForBody(svc.getSelectedBody());
		        mTiddyTidbitTextSwitcher.setText(previousTiddy);
		        mCurrentTidbitText = previousTiddy;
			}
		});
    }
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {	
		final int index = event.getActionIndex();
		final int action = event.getActionMasked();
		int pointerId;
		boolean handled = false;
		
		// Only the tray container is dragged here. Touches on any other view return false and are
		// not consumed.
		if (v == mDetailViewContainerView) {
			BodyInfo selectedBody = SceneViewController.getInstance().getSelectedBody();
			// With no selected body the touch is not consumed, so the collapsed tray cannot be
			// dragged.
			if (selectedBody == null) {
				return false;
			}
			pointerId = event.getPointerId(index);
		    Display display = getActivity().getWindowManager().getDefaultDisplay();
		    Point size = new Point();
		    display.getSize(size);
		    int height = size.y;
		    int y = (int) event.getRawY(); //getY() is not correct!
			
			// A raw Y above the screen is clamped to 0.
			if (y < 0) {
				y = 0;
			}
			int newY = y - yDelta;
			// The lowest Y the drag may reach. It is computed the same way as expandedY in
			// setTidbitViewExpandedWithAnimation, including the landscape offset of 40, so the two
			// must stay in step. For example, bottom 1800, title 200 and tidbit 300 give 1300, or
			// 1340 in landscape.
			int maxDownY = this.getView().getBottom() - mTiddyTitleAndSubtitleView.getHeight() - mTiddyTidbitView.getHeight();
			
			if (this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				maxDownY += 40;
			}
			 
		    switch (action & MotionEvent.ACTION_MASK) {
		    
		        case MotionEvent.ACTION_DOWN:
		        	// For example, with the finger at 1400 and the container at Y 1300, yDelta is
		        	// 100; a later move to 1000 places the container at 900.
		        	yDelta = (int) (y - mDetailViewContainerView.getY());
		        	// A tap without a move is not decided by the previous gesture's flick.
		        	mYVelocity = 0;
		        	if (mVelocityTracker == null) {
				        // Retrieve a new VelocityTracker object to watch the
				        // velocity of a motion.
				        mVelocityTracker = VelocityTracker.obtain();
				    }
				    else {
				        // Reset the velocity tracker back to its initial state.
				        mVelocityTracker.clear();
				    }
					// Add a user's movement to the tracker.
					mVelocityTracker.addMovement(event);
		            break;
		        
		        case MotionEvent.ACTION_MOVE:
		           
		        	if (newY > maxDownY) {
						newY = maxDownY;
					}
					// Zero duration so the container tracks the finger directly. Only downward
					// movement is limited; upward movement is not.
					mDetailViewContainerView.animate().y(newY).setDuration(0);
					mVelocityTracker.addMovement(event);
					// Units of 1000 give pixels per second, measured for the pointer that started
					// this event.
					mVelocityTracker.computeCurrentVelocity(1000);
					mYVelocity  = (int) mVelocityTracker.getYVelocity(pointerId);
					
		            break;
		            
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_CANCEL:
		        	// On release, an upward speed over 10 px/s maximizes and a downward speed over
		        	// 10 expands. Otherwise the finger's position decides. For example, with a
		        	// height of 1920, a slow release at y 900 is at or above 960 and maximizes.
		        	if (mYVelocity < -10) {
						setTidbitViewMaximizedWithAnimation(true);
					} else if (mYVelocity > 10) {
						setTidbitViewExpandedWithAnimation(true);
					} else {
						if (y <= height/2) {
							setTidbitViewMaximizedWithAnimation(true);
						} else {
							setTidbitViewExpandedWithAnimation(true);
						}
					}
		        	// The tracker is released here, and the next ACTION_DOWN obtains a new one.
		        	mVelocityTracker.recycle();
		            mVelocityTracker = null;
		            break;
		    }
		    // Every event on the container is consumed once a body is selected.
		    handled = true;
		}
		return handled;
	}
	
	
	protected void setTidbitViewCollapsedWithAnimation(boolean animate) {
		// Places the container so that only the title bar and subtitle remain above the bottom.
		// For example, bottom 1800 with heights 120 and 60 gives 1680.
		float collapsedY = this.getView().getBottom() - ((mTiddyTitleBarLinearLayout.getHeight() + mTiddySelectedBodySubtitleTextSwitcher.getHeight()));
		long animationDuration = animate ? mShortAnimationDuration : 0;
		
		// The container is invisible while it slides. At the end of the animation its stroke
		// background is removed and it is made fully opaque again.
		mDetailViewContainerView.setAlpha(0.0f);
		
		// A ViewPropertyAnimator keeps its listener for later animations. The expand and maximize
		// methods clear it, so this collapse end handler does not fire after their animations.
		mDetailViewContainerView.animate().setListener(null);
		mDetailViewContainerView.animate().y(collapsedY).setDuration(animationDuration).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
			public void onAnimationEnd(Animator animation) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mDetailViewContainerView.setBackground(null);
				} else {
					mDetailViewContainerView.setBackgroundDrawable(null);
				}
				mDetailViewContainerView.setAlpha(1.0f);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		
		mITiddyButton.animate().alpha(0.0f).setDuration(animationDuration);
		mXButton.animate().alpha(0.0f).setDuration(animationDuration);
		mNextTidbitButton.animate().alpha(0.0f).setDuration(animationDuration);
		
		// All header and tidbit texts are emptied. The next expand shows no tidbit until
		// showNextTidbit supplies one.
		mTiddySelectedBodySubtitleTextSwitcher.setText(null);
		
		mTiddyTidbitTextSwitcher.animate().alpha(0.0f).setDuration(animationDuration);
		mTiddySelectedBodyTextView.setText(null);
		mTiddyTidbitTextSwitcher.setText(null);
		mTidbitTrayStatus = TidbitTrayStatus.TIDBIT_TRAY_COLLAPSED;
		
		mCurrentTidbitText = null;
		}

	
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected void setTidbitViewExpandedWithAnimation(boolean animate) {
		
		// With no selection nothing changes, and the tray status keeps its old value.
		BodyInfo selectedBody = SceneViewController.getInstance().getSelectedBody();
		if (selectedBody == null) {
			return;
		}
		
		// The detail scroll view is hidden while expanded; maximizing makes it visible again.
		mDetailView.setVisibility(View.GONE);
		
		long animationDuration = animate ? mShortAnimationDuration : 0;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Adds the top-stroke background, which the collapse animation removes when it ends.
			mDetailViewContainerView.setBackground(getResources().getDrawable(R.drawable.drawable_top_stroke));
		} else {
			mDetailViewContainerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.drawable_top_stroke));
		}
		updateXButtonUIWithTidbitTrayStatus(TidbitTrayStatus.TIDBIT_TRAY_EXPANDED);
		
		// The container's top sits above the bottom by the header and tidbit heights. In landscape
		// 40 is added, matching maxDownY in onTouch.
		float expandedY = this.getView().getBottom() - mTiddyTitleAndSubtitleView.getHeight() - mTiddyTidbitView.getHeight();
		
		if (this.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			expandedY += 40;
		}
		
		mDetailViewContainerView.animate().setListener(null);
		mDetailViewContainerView.animate().y(expandedY).setDuration(animationDuration);
		mDetailViewContainerView.animate().alpha(0.99f).setDuration(animationDuration);
		
    	mITiddyButton.animate().alpha(1.0f).setDuration(animationDuration);
	    mXButton.animate().alpha(1.0f).setDuration(animationDuration);
	    
	    mNextTidbitButton.animate().alpha(0.5f).setDuration(animationDuration);
	    
	    mTiddySelectedBodySubtitleTextSwitcher.setText(DBAccess.bodyCaptionTextForBodyID(selectedBody.getBodyId()));
	    
	    mTiddyTidbitTextSwitcher.animate().alpha(1.0f).setDuration(animationDuration);
	    mTiddyTidbitTextSwitcher.setText(mCurrentTidbitText);
	    
	    mTiddyTidbitView.animate().alpha(0.95f).setDuration(animationDuration);
	    mNextTidbitButton.animate().alpha(0.95f).setDuration(animationDuration);
	    
	    mDetailView.animate().alpha(0.0f).setDuration(animationDuration);
				
		// The short display name is looked up from the database by body ID.
		String bodyName = DBAccess.getBodyForBodyID(selectedBody.getBodyId()).getDisplayShortName();
		mTiddySelectedBodyTextView.setText(bodyName);
		mTiddySelectedBodyTextView.animate().alpha(1.0f).setDuration(animationDuration);
		
		mTidbitTrayStatus = TidbitTrayStatus.TIDBIT_TRAY_EXPANDED;	
	}

	
	/**
	 * Requires a selected body, whose ID is read below without a null check. It moves the
	 * container to the top, fills the detail view from the database for that body, and sets the
	 * status to maximized.
	 */
	protected void setTidbitViewMaximizedWithAnimation(boolean animate) {
		mDetailView.setVisibility(View.VISIBLE);
		// The first maximize stops the glow and saves the seen flag. commit writes it
		// synchronously, and setting the field keeps this block from running again.
		if (!mDetailViewWasSeen) {
			makeIButtonGlow(false);
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
			sharedPreferences.edit().putBoolean(getString(R.string.pref_key_detail_view_was_seen), true).commit();
			mDetailViewWasSeen = true;
		}

		long animationDuration = animate ? mShortAnimationDuration : 0;
		
		mDetailViewContainerView.animate().setListener(null);
		// Slides the container up to the top of the fragment's view.
		mDetailViewContainerView.animate().y(0+this.getView().getTop()).setDuration(animationDuration);
		
		mITiddyButton.animate().alpha(1.0f).setDuration(animationDuration);
		updateXButtonUIWithTidbitTrayStatus(TidbitTrayStatus.TIDBIT_TRAY_MAXIMIZED);
		
		mTiddyTidbitView.animate().alpha(0.0f).setDuration(animationDuration);
	    mNextTidbitButton.animate().alpha(0.0f).setDuration(animationDuration);
		
		BodyInfo selectedBody = SceneViewController.getInstance().getSelectedBody();
		int bodyID = selectedBody.getBodyId();
		// Each entry is a key and value pair shown as one row. The container is emptied first so
		// that rows from a previous body do not remain.
		ArrayList<String[]> bodyInfo = DBAccess.bodyDescriptionDataTableForBodyID(bodyID);
		String bodyDesc = DBAccess.bodyDescriptionTextForBodyID(bodyID);
		mDetailViewBodyDataContainer.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (String[] strings : bodyInfo) {
			LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.layout_detail_view_body_info_list_row, null);
			TextView lhs = (TextView) ll.findViewById(R.id.detailViewListRowKey);
			TextView rhs = (TextView) ll.findViewById(R.id.detailViewListRowValue);
			lhs.setText(strings[0]);
			rhs.setText(strings[1]);
			mDetailViewBodyDataContainer.addView(ll);
		}
		// The description is HTML; its links are made clickable in onCreateView.
		mDetailViewSelectedBodyTextView.setText(Html.fromHtml(bodyDesc));

		String bodyName = DBAccess.getBodyForBodyID(selectedBody.getBodyId()).getDisplayShortName();
		mTiddySelectedBodyTextView.setText(bodyName);
		
		mTiddySelectedBodySubtitleTextSwitcher.setText(DBAccess.bodyCaptionTextForBodyID(bodyID));
		
		// The image is shown only when the filename is non-empty and the file exists. In every
		// other case it is hidden, so a previous body's image does not remain visible.
		String filename = DBAccess.getImageFilenameForBodyID(bodyID);

		if (filename != null && filename.length() > 0) {
			File file = new File(filename);
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				mDetailViewSelectedBodyImageView.setImageURI(uri);
				mDetailViewSelectedBodyImageView.setVisibility(View.VISIBLE);
				
				NightFilterMode mode = NightFilterMode.readDefaultSharedPreferences(getActivity());
        		// The image is tinted only when a night filter is active.
        		if (mode != NightFilterMode.NO_FILTER) {
        			setImageViewNightFilterMode(mDetailViewSelectedBodyImageView, mode);
        		}
			} else {
				mDetailViewSelectedBodyImageView.setVisibility(View.GONE);
			}
		} else {
			mDetailViewSelectedBodyImageView.setVisibility(View.GONE);
		}
		
		boolean isFavorite = DBAccess.isBodyFavorite(bodyID);
		updateDetailViewFavoriteButtonUI(isFavorite);
		
		mDetailView.animate().alpha(1.0f).setDuration(animationDuration);
		
		mTidbitTrayStatus = TidbitTrayStatus.TIDBIT_TRAY_MAXIMIZED;	
	}
	
	
	/**
	 * Tints the image with the night color using MULTIPLY. With NO_FILTER nothing is set, so an
	 * earlier filter on the view stays as it was.
	 */
	private void setImageViewNightFilterMode(ImageView imageView, NightFilterMode mode) {
    	int nightFilterColor = 0;
    	
    	switch (mode) {
			case RED_FILTER:
				nightFilterColor = getResources().getColor(R.color.teNightRed);
				break;
			case GREEN_FILTER:
				nightFilterColor = getResources().getColor(R.color.teNightGreen);
				break;
			default:
				break;
		}
    	
    	if (mode != NightFilterMode.NO_FILTER) {
			imageView.setColorFilter(nightFilterColor, PorterDuff.Mode.MULTIPLY);
		}
	}
	
	/**
	 * The glow runs only until the detail view has been seen once. Its alpha follows
	 * CycleInterpolator(5) toward 0.7 over 30 seconds, giving five pulses of about six seconds
	 * each. Passing false cancels the pulse and hides the glow.
	 */
	private void makeIButtonGlow(boolean glow) {
		if (glow) {
			if (!mDetailViewWasSeen) {
				
				NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(mParentActivity);
				setImageViewNightFilterMode(mITiddyButtonGlowImageView, mode);
				
				mITiddyButtonGlowImageView.setAlpha(0.0f);
				mITiddyButtonGlowImageView.animate().alpha(0.7f).setDuration(30000).setInterpolator(new CycleInterpolator(5)).start();
			}
		} else {
			mITiddyButtonGlowImageView.animate().cancel();
			mITiddyButtonGlowImageView.setAlpha(0.0f);
		}
	}


	@Override
	public void onBodySelected(final BodyInfo selected) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Scrolls the detail view back to the top so the new body's details start at the
				// beginning. Then the button glows, the tray expands, the first tidbit loads and
				// the selection sound plays.
				mDetailView.fullScroll(ScrollView.FOCUS_UP);
				makeIButtonGlow(true);
				setTidbitViewExpandedWithAnimation(true);
				showNextTidbit();
				SoundController.getInstance().playSelectBodySound();
			}
		});
	}
	
	
	@Override
	public void onSelectionCleared() {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Collapses the tray and stops any glow.
				setTidbitViewCollapsedWithAnimation(true);
				makeIButtonGlow(false);
			}
		});
	}
	

	@Override
	public void onBodyTargeted(final BodyInfo targeted) {
		
		// The header follows the targeted body only while nothing is selected, so the selected
		// body's name is not overwritten.
		SceneViewController svc = SceneViewController.getInstance();
		if (svc.getSelectedBody() == null) {
			
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					String bodyName = DBAccess.getBodyForBodyID(targeted.getBodyId()).getDisplayShortName();
					mTiddySelectedBodySubtitleTextSwitcher.setText(DBAccess.bodyCaptionTextForBodyID(targeted.getBodyId()));
					
					mITiddyButton.animate().alpha(1.0f).setDuration(mShortAnimationDuration);
					
					mTiddySelectedBodyTextView.setText(bodyName);
					mTiddySelectedBodyTextView.animate().alpha(1.0f).setDuration(mShortAnimationDuration);
				}
			});	
		}		
	}
	

	@Override
	public void onTargetCleared() {
		
		// Clears the target header only while nothing is selected, for the same reason as
		// onBodyTargeted.
		SceneViewController svc = SceneViewController.getInstance();
		if (svc.getSelectedBody() == null) {
			
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mITiddyButton.animate().alpha(0.0f).setDuration(mShortAnimationDuration);
					
					mTiddySelectedBodySubtitleTextSwitcher.setText(null);
					
					mTiddySelectedBodyTextView.animate().alpha(0.0f).setDuration(mShortAnimationDuration);
				}
			});	
		}		
	}
	

	@Override
	public void onScrubberEnteredTrack(final BodyInfo body, final long millis) {
		if (mParentActivity != null) {	
			mParentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					// Re-entering a track cancels a pending hide, so the label stays visible.
					if (mScrubberTimer != null) {
						mScrubberTimer.cancel();
						mScrubberTimer = null;
					}
					
					if (mScrubberDate == null) {
		    			mScrubberDate = new Date(millis);
		    		} else {
		    			mScrubberDate.setTime(millis);
		    		}
					
					// Formats the time in the short style of the configured locale.
					Locale locale = getResources().getConfiguration().locale;
					final String formattedString = DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(mScrubberDate);
		    		
					// The label is made visible and given its text when the fade-in ends.
					mScrubberTextView.animate().alpha(1.0f).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mScrubberTextView.setVisibility(View.VISIBLE);
							mScrubberTextView.setText(formattedString);
						}
					});
					
				}
				
			});
		}
	}
	

	@Override
	public void onScrubberMoved(BodyInfo body, final long millis) {
		if (mParentActivity != null) {	
			mParentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
		    		// While the scrubber moves, only the text changes, with no animation.
		    		if (mScrubberDate == null) {
		    			mScrubberDate = new Date(millis);
		    		} else {
		    			mScrubberDate.setTime(millis);
		    		}
		    		
					Locale locale = getResources().getConfiguration().locale;
					String formattedString = DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(mScrubberDate);
		    		
		    		mScrubberTextView.setText(formattedString);
					
				}
				
			});
		}

	}
	

	@Override
	public void onScrubberExitedTrack(BodyInfo body) {
		if (mParentActivity != null) {	
			mParentActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mScrubberTimer != null) {
						mScrubberTimer.cancel();
						mScrubberTimer = null;
					}
					
					// Hides the label 1500 ms after the scrubber leaves the track. A new Timer is
					// made each time, and any earlier one is cancelled first.
					mScrubberTimer = new Timer();
					mScrubberTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							
							// The timer runs on its own thread, so the view is faded on the UI thread.
							mParentActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (mScrubberTextView != null) {
										mScrubberTextView.animate().alpha(0.0f).setDuration(mShortAnimationDuration).setListener(new AnimatorListenerAdapter() {
									
											@Override
				            				public void onAnimationEnd(Animator animation) {
												mScrubberTextView.setVisibility(View.GONE);
											}
										});
									}
								}
							});
							
						}
						
					}, 1500);
					
				}
				
			});	
		}
	}
	

	@Override
	public void onReticleAttitudeChanged(final float rightAscentionDegrees, final float declinationDegrees,
											final float azimuthDegrees, final float elevationDegrees) {
		if (mParentActivity != null) {
			if (mIsAzElVisible || mIsRaDecVisible) {	
				mParentActivity.runOnUiThread(new Runnable() {
					
					@SuppressLint("DefaultLocale")
					@Override
					public void run() {
			    		
			    		String decString = null, azString = null, raString = null, elString = null;
			    		float hours, minutes, seconds;
			    		float raAccum, decAccum;
			    		
			    		
			            // Azimuth and elevation are rounded to whole degrees.
			            azString = String.format("AZ:\n%.0f%c", azimuthDegrees, (char) 0x00B0);
			            elString = String.format("EL:\n%.0f%c", elevationDegrees, (char) 0x00B0);
			            
			            // Dividing degrees by 15 gives hours, which are then split into minutes
			            // and seconds. For example, 187.5 gives 12.5 hours, which prints as 12h
			            // 30m 00s.
			            raAccum = (float) (rightAscentionDegrees/15.0);
			            hours = (float) Math.floor(raAccum);
			            raAccum -= hours;
			            minutes = (float) Math.floor(raAccum*60);
			            raAccum -= minutes/60.0;
			            seconds = raAccum * 3600;
			            raString = String.format("RA:\n%02.0fh %02.0fm %02.0fs", hours, minutes, seconds);
			            
			            // Degrees split into degrees, arcminutes and arcseconds in the same way as
			            // hours. For example, 45.5° gives 45° 30' 00". A negative declination is split
			            // by its absolute value and the sign is written in front.
			            decAccum = Math.abs(declinationDegrees);
			            hours = (float) Math.floor(decAccum);
			            decAccum -= hours;
			            minutes = (float) Math.floor(decAccum*60);
			            decAccum -= minutes/60.0;
			            seconds = decAccum * 3600;
			            if (declinationDegrees >= 0) {
			            	decString = String.format("DEC:\n%+02.0f%c %02.0f' %02.0f\"", hours, (char) 0x00B0, minutes, seconds);
				        } else {
				        	decString = String.format("DEC:\n-%02.0f%c %02.0f' %02.0f\"", hours, (char) 0x00B0, minutes, seconds);
				        }
						
						// Set the text of our two TextViews on the UI thread.
			            mRaAzTextView.setText(!mIsRaDecVisible ? azString : raString);
			            mDecElTextView.setText(!mIsRaDecVisible ? elString : decString);
					}
					
				});
			}
			
		}
	}
	

	/**
	 * Applies the filter mode to each image button. The snapshot button gets a separate drawable
	 * for each mode instead. This needs the views set up in onCreateView.
	 */
	protected void setNightFilterMode(NightFilterMode mode) {
    	
    	mITiddyButton.setNightFilterMode(mode);
    	mXButton.setNightFilterMode(mode);
    	mNextTidbitButton.setNightFilterMode(mode);
    	mHamburgerButton.setNightFilterMode(mode);
    	mSearchButton.setNightFilterMode(mode);
    	mDetailViewFavoriteButton.setNightFilterMode(mode);
    	
    	int buttonResource = R.drawable.controls_snapshot;
        if (mode == NightFilterMode.NO_FILTER) {
        	buttonResource = R.drawable.controls_snapshot;
        } else if (mode == NightFilterMode.GREEN_FILTER) {
        	buttonResource = R.drawable.controls_snapshot_night_mode_green;
        } else if (mode == NightFilterMode.RED_FILTER) {
        	buttonResource = R.drawable.controls_snapshot_night_mode_red;
        }
        mSnapshotButton.setImageDrawable(getResources().getDrawable(buttonResource));
	}


	/**
	 * Implemented by the host activity. Of these methods, this fragment calls
	 * onToggleControlsOverlay, onShowSearch and onCameraCapture.
	 */
	public interface OnSceneOverlayControlActionListener {
		
        public void onToggleControlsOverlay();

        public void onShowSettings(boolean show);
        
        public void onCameraCapture();
        
        public void onShowSearch(boolean show);
    }
	
	
	/**
	 * Holds the two text views of a row, stored in the row's tag so that a reused row does not
	 * need to look them up again.
	 */
	private static class ViewHolder {
        public TextView leftColumnTextView;
        public TextView rightColumnTextView;
    }
	
	
	/**
	 * Binds key and value pairs to rows that use the same layout as the rows built in
	 * setTidbitViewMaximizedWithAnimation. Its constructor takes the inflater from the fragment's
	 * activity, so the fragment must be attached at that point.
	 */
	public class DetailViewSelectedBodyListAdapter extends ArrayAdapter<String[]> {
		
		private List<String[]> mObjects = null;
		private LayoutInflater mInflater;

        public DetailViewSelectedBodyListAdapter(Context context, List<String[]> objects) {
            super(context, 0, objects);
            mObjects = objects;
            mInflater = getActivity().getLayoutInflater();
        }
        
        private ViewHolder mViewHolder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            
            View rowView = convertView;

            // Convertview is the list item that was scrolled off the screen and is now being reused
            if (rowView == null) {
                
                // Inflating with the parent and attach=false gives the row its layout params
                // without adding it to the parent.
                rowView = mInflater.inflate(R.layout.layout_detail_view_body_info_list_row, parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.leftColumnTextView = (TextView) rowView.findViewById(R.id.detailViewListRowKey);
                mViewHolder.rightColumnTextView = (TextView) rowView.findViewById(R.id.detailViewListRowValue);
                rowView.setTag(mViewHolder);
            } else {
            	mViewHolder = (ViewHolder) rowView.getTag();
            }          
            // Key/value pair for this row
            String[] infoArray = mObjects.get(position);

            mViewHolder.leftColumnTextView.setText(infoArray[0]);
            mViewHolder.rightColumnTextView.setText(infoArray[1]);
            return rowView;
        }

        @Override
        public int getCount() {
            // The count comes straight from the list given to the constructor.
            return mObjects.size();
        }
    }
	
	
	/**
	 * COLLAPSED leaves only the title bar and subtitle at the bottom, EXPANDED adds the tidbit
	 * panel above them, and MAXIMIZED raises the container to the top to show the details.
	 */
	public enum TidbitTrayStatus {
		TIDBIT_TRAY_COLLAPSED,
		TIDBIT_TRAY_EXPANDED,
		TIDBIT_TRAY_MAXIMIZED;
	}
}
