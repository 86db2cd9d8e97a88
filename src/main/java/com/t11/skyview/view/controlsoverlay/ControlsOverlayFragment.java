/*
 * Builds the on-screen control overlay, forwards each button click and slider move to a host
 * listener, and redraws the buttons and status line from values in the default shared preferences.
 * Most toggle handlers call the listener first and then re-read the stored value, so the icon and
 * the status message show whatever the preference holds after the host has acted. The AR camera
 * button is redrawn by a preference change listener that is registered in onAttach and removed in
 * onDetach, not by its click handler. All status messages go through one TextSwitcher and a single
 * reused CountDownTimer that blanks the text two seconds after the latest message. Until
 * setOnControlsOverlayInteractionListener supplies a listener, every click and slider callback
 * does nothing.
 */
package com.t11.skyview.view.controlsoverlay;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.t11.skyview.library.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.accessories.HardwareAccessory;
import com.t11.skyview.view.custom.TEImageButton;

public class ControlsOverlayFragment extends Fragment {
    
  /**
   * Used both as the countdown length and as the tick interval of the clearing timer, so only its
   * onFinish does any work, about 2000 ms after the timer is started.
   */
  private static final int STATUS_TEXT_VIEW_DISPLAY_DURATION_MS = 2000;
  
  private View mControlsOverlayView;
  
  /**
   * Host callback target; each click and slider handler checks it for null first, so input is
   * dropped while it is unset.
   */
  private OnControlsOverlayInteractionListener mListener;

  private TEImageButton mNightModeButton;
  private TEImageButton mARCameraButton;
  private TEImageButton mSnapshotButton;
  private TEImageButton mMusicButton;
  private TEImageButton mTracksButton;
  private TEImageButton mDownloadsButton;
  private TEImageButton mSettingsButton;
  private TEImageButton mDateButton;
  private SeekBar mStarMagSeekBar;
  private SeekBar mPlanetSizeSeekBar;
  
  private ImageView mStarSeekBarMinImageView;
  private ImageView mStarSeekBarMaxImageView;
  private ImageView mPlanetSeekBarMinImageView;
  private ImageView mPlanetSeekBarMaxImageView;
  
  private TextSwitcher mControlsStatusTextSwitcher;
  
  /**
   * Created on the first status message and reused afterwards, so rapid messages restart one
   * countdown instead of stacking several that clear each other's text.
   */
  private CountDownTimer mClearStatusTextTimer;
  
  /**
   * Slider positions at the last touch release, seeded from preferences in updateControlsUI, so
   * the status message describes the whole drag rather than each progress step.
   */
  private int mPreviousStarMagValue;
  private int mPreviousPlanetSizeValue;
  
  /**
   * MULTIPLY tints the white parts of the slider end icons with the filter colour, while
   * transparent pixels stay transparent because the result alpha is the product of both alphas.
   */
  private static final PorterDuff.Mode ALPHA_COMPOSITE_MODE =
      PorterDuff.Mode.MULTIPLY;
  
  /**
   * Events the host must handle; the fragment changes no stored settings itself and only reflects
   * them afterwards in icons and status text.
   */
  public interface OnControlsOverlayInteractionListener {
    
    // Toggle the night mode
    public void onControlsNightModeToggled();
    
    // Toggle the camera view
    public void onControlsCameraViewToggled();
    
    // Show an error alert because an accessory is activated
    public void onControlsCameraViewShowHardwareAccessoryError();
    
    // Capture the screen shot.
    public void onControlsCameraCapture();
    
    // Toggle the music
    public void onControlsMusicToggled();
    
    // Toggle the tracks
    public void onControlsTracksToggled();
    
    // Show the calibration menu
    public void onControlsShowCalibrationPressed();
    
    // Show the downloads menu
    public void onControlsShowDownloadsPressed();
    
    // Show the settings menu
    public void onControlsShowSettingsPressed();
    
    // Show the date menu
    public void onControlsShowDatePressed();
    
    // Update Star Mag slider
    public void onControlsStarMagnitudeSliderChanged(int starMagSliderValue);
    
    // Update Planet Size slider
    public void onControlsPlanetSizeSliderChanged(int planetSizeSliderValue);
    
  }

  /**
   * The order matters: views are looked up and listeners attached first, and updateControlsUI runs
   * last because it dereferences every view field and sets slider progress, which can already
   * reach the slider listeners.
   */
  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    
    mControlsOverlayView = inflater.inflate(
        R.layout.layout_controls_overlay, container, false);
    
    Animation in = AnimationUtils.loadAnimation(getActivity(),
        R.animator.fade_in);
    Animation out = AnimationUtils.loadAnimation(getActivity(),
        R.animator.fade_out);
    
    // The factory has to be set before any setText call, since the switcher creates both of its
    // text views through it.
    mControlsStatusTextSwitcher = (TextSwitcher) mControlsOverlayView
        .findViewById(R.id.controlsStatusTextSwitcher);
    mControlsStatusTextSwitcher.setFactory(mControlsStatusTextViewFactory);
    mControlsStatusTextSwitcher.setInAnimation(in);
    mControlsStatusTextSwitcher.setOutAnimation(out);
    
    mStarSeekBarMinImageView = (ImageView) mControlsOverlayView
        .findViewById(R.id.leftStarMagSeekBarImageView);
    mStarSeekBarMaxImageView = (ImageView) mControlsOverlayView
        .findViewById(R.id.rightStarMagSeekBarImageView);

    mPlanetSeekBarMinImageView = (ImageView) mControlsOverlayView
        .findViewById(R.id.leftPlanetSizeSeekBarImageView);
    mPlanetSeekBarMaxImageView = (ImageView) mControlsOverlayView
        .findViewById(R.id.rightPlanetSizeSeekBarImageView);

    mNightModeButton = (TEImageButton) mControlsOverlayView
        .findViewById(R.id.nightModeButton);
    // The host is told first, so nightModeToggled reads the night filter mode as it stands after
    // the host has handled the toggle.
    mNightModeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          mListener.onControlsNightModeToggled();
          nightModeToggled();
        }
      }
    });
    
    mARCameraButton = (TEImageButton)
        mControlsOverlayView.findViewById(R.id.arButton);
    // arCameraToggled only picks which callback to send; the icon and message for the AR camera
    // come later from the preference change listener.
    mARCameraButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mListener != null) {
          arCameraToggled();
        }
      }
    });
    
    mSnapshotButton = (TEImageButton)
        mControlsOverlayView.findViewById(R.id.snapshotButton);
    mSnapshotButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // No icon update happens here, because the snapshot icon depends only on the night filter
        // mode and is set in updateSnapshotButtonUI.
        if (mListener != null)
          mListener.onControlsCameraCapture(); 
      }
    });
    
    mMusicButton = (TEImageButton)
        mControlsOverlayView.findViewById(R.id.musicButton);
    mMusicButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mListener != null) {
          mListener.onControlsMusicToggled();
          musicToggled();
        }
      }
    });

    mTracksButton = (TEImageButton)
        mControlsOverlayView.findViewById(R.id.tracksButton);
    mTracksButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mListener != null) {
          mListener.onControlsTracksToggled();
          tracksToggled();
        }
      }
    });
    
    mDownloadsButton = (TEImageButton)
        mControlsOverlayView.findViewById(R.id.downloadsButton);
    mDownloadsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mListener != null)
          mListener.onControlsShowDownloadsPressed();
      }
    });

    // Remove the downloads button for paid version
    boolean isPaid = (getActivity().getPackageName()
        .equals("com.t11.skyview")
        || getActivity().getPackageName().equals("com.t11.skyview.preinstall"));
    // The downloads button is hidden only when the running package name equals a paid name checked
    // above. Any other package keeps it visible.
    if (isPaid)
      mDownloadsButton.setVisibility(View.GONE);

    mSettingsButton = (TEImageButton)
        mControlsOverlayView.findViewById(R.id.settingsButton);
    mSettingsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mListener != null)
          mListener.onControlsShowSettingsPressed();
      }
    });
    
    mDateButton = (TEImageButton)
        mControlsOverlayView.findViewById(R.id.dateButton);
    mDateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mListener != null)
          mListener.onControlsShowDatePressed();
      }
    });

    mStarMagSeekBar = (SeekBar)
        mControlsOverlayView.findViewById(R.id.starMagnitudeSeekBar);
    mStarMagSeekBar.setOnSeekBarChangeListener(new SeekBar
        .OnSeekBarChangeListener() {
      
      // Feedback is given only when the finger lifts; for example, a previous release at 5 and a
      // new release at 8 shows the "increased" message and stores 8.
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        updateStarMagnitudeUI(seekBar.getProgress());
      }
      
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) { }
      
      // Every progress change is forwarded whatever fromUser says, including changes made by
      // setProgress in updateControlsUI, so the host sees programmatic moves too.
      @Override
      public void onProgressChanged(SeekBar seekBar,
          int progress, boolean fromUser) {
        if (mListener != null)
          mListener.onControlsStarMagnitudeSliderChanged(progress);
      }
    });

    mPlanetSizeSeekBar = (SeekBar)
        mControlsOverlayView.findViewById(R.id.planetSizeSeekBar);
    mPlanetSizeSeekBar.setOnSeekBarChangeListener(new SeekBar
        .OnSeekBarChangeListener() {
      
      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Same release-time comparison as the star slider, against mPreviousPlanetSizeValue.
        updatePlanetSizeUI(seekBar.getProgress());
      }
      
      @Override
      public void onStartTrackingTouch(SeekBar seekBar) { }
      
      @Override
      public void onProgressChanged(SeekBar seekBar,
          int progress, boolean fromUser) {
        // Forwards every step, user-driven or not, to the host.
        if (mListener != null)
          mListener.onControlsPlanetSizeSliderChanged(progress);
      }
    });
    
    // Runs after all listeners are attached, so initial slider values set here pass through the
    // same callbacks as user moves.
    updateControlsUI();
    return mControlsOverlayView;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }
  
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The listener is kept in a field because SharedPreferences holds registered listeners only
    // weakly; an anonymous instance created here could be collected and stop receiving changes.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    prefs.registerOnSharedPreferenceChangeListener(listener);
  }
  
  @Override 
  public void onDetach() {
    super.onDetach();

    // Removes the same instance registered in onAttach, which is why the listener lives in a
    // field.
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()); 
    prefs.unregisterOnSharedPreferenceChangeListener(listener);
  }
  
  /**
   * Reacts only to the AR camera key and ignores every other preference change.
   */
  SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {

      @Override
      public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {

          if (getString(R.string.pref_key_display_ar_camera).equals(key)) {
            
            // TODO - abstract this
            boolean defaultValue = getResources()
                .getBoolean(R.bool.pref_key_display_ar_camera_default);
            boolean arCameraOn = prefs.getBoolean(
                getString(R.string.pref_key_display_ar_camera),
                defaultValue);
            
            // Starts from the disabled state, so only a true stored value turns the message and
            // icon to enabled; for example, with an accessory active and the stored value false
            // the message reads disabled.
            boolean arCameraEnabled = false;
            String statusText =
                getString(R.string.controls_overlay_status_ar_camera_disabled);

            if (!isHardwareAccessoryActivated() || arCameraOn) {
              if (arCameraOn) {
                statusText = getString(R.string.controls_overlay_status_ar_camera_enabled);
                arCameraEnabled=true;
              }
            }
            updateControlsStatusTextWithString(statusText);       
            updateARCameraButtonUI(arCameraEnabled);
            
          }
      }
      
    };
  
  /**
   * TextSwitcher asks this factory for its two alternating views; each is inflated from the status
   * layout with no parent, and the switcher then adds it.
   */
  private ViewSwitcher.ViewFactory mControlsStatusTextViewFactory =
      new ViewSwitcher.ViewFactory() {
    
    @Override
    public View makeView() {
      LayoutInflater inflater =
          LayoutInflater.from(getActivity());
      
      return inflater
          .inflate(R.layout.layout_controls_overlay_status_textview, null);
    }
    
  };
  
  /**
   * Replaces the shown text and restarts the clearing countdown; a message at 0 s followed by one
   * at 1.5 s is cleared at 3.5 s, because cancel then start restarts the full 2000 ms.
   */
  private void updateControlsStatusTextWithString(String text) {
    mControlsStatusTextSwitcher.setText(text);
       
    if (mClearStatusTextTimer != null) {
      mClearStatusTextTimer.cancel();
      mClearStatusTextTimer.start();
    } else {
      mClearStatusTextTimer = new CountDownTimer(
          STATUS_TEXT_VIEW_DISPLAY_DURATION_MS,
          STATUS_TEXT_VIEW_DISPLAY_DURATION_MS) {
        
        @Override
        public void onTick(long millisUntilFinished) { }
        
        @Override
        public void onFinish() {
          // Setting null switches to an empty view, so the fade-out animation runs instead of the
          // text vanishing at once.
          mControlsStatusTextSwitcher.setText(null);
        }
      }.start();
    }
  }
  
  /**
   * Called only after the listener has handled the toggle, so the mode read here is the new one
   * and decides both the message and the icon.
   */
  private void nightModeToggled() {

    SharedPreferences sharedPreferences = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
    // The mode is stored as the off/red/green string, so "on" is any mode but NO_FILTER.
    boolean nightModeOn = SceneViewController.NightFilterMode
        .readDefaultSharedPreferences(getActivity()) != SceneViewController.NightFilterMode.NO_FILTER;
    
    String statusText =
        getString(R.string.controls_overlay_status_night_mode_disabled);
    
    if (nightModeOn) {
      statusText =
          getString(R.string.controls_overlay_status_night_mode_enabled);
    }
    
    updateControlsStatusTextWithString(statusText);
    updateNightModeButtonUI();    
  }
  
  
  /**
   * Picks the icon from the stored mode; NO_FILTER keeps the plain drawable, and any mode not
   * matched below also keeps it.
   */
  private void updateNightModeButtonUI() {    
    SceneViewController.NightFilterMode mode = SceneViewController.NightFilterMode
        .readDefaultSharedPreferences(getActivity().getApplicationContext());

    int buttonResource = R.drawable.controls_night_mode;
    if(mode==SceneViewController.NightFilterMode.NO_FILTER) {
      buttonResource = R.drawable.controls_night_mode;
    } else if(mode==SceneViewController.NightFilterMode.GREEN_FILTER) {
      buttonResource = R.drawable.controls_night_mode_on_green;
    } else if (mode==SceneViewController.NightFilterMode.RED_FILTER) {
      buttonResource = R.drawable.controls_night_mode_on_red;
    }
    mNightModeButton.setImageDrawable(getResources().getDrawable(buttonResource));
  }
  
  /**
   * Any positive bitmask counts as an activated accessory; a zero mask means none is active.
   */
  private boolean isHardwareAccessoryActivated() {
    return HardwareAccessory.getCurrentAccessoryActivatedBitmask() > 0;
  }
  
  /**
   * Reads the AR preference before the host toggles it, so arCameraOn is the current state.
   * Turning the camera off is always passed on, and turning it on with an accessory active gives
   * the error callback instead. Callers must already have checked mListener, which is used here
   * without a null check.
   */
  private void arCameraToggled() {
    
    // TODO - abstract this
    SharedPreferences sharedPreferences = PreferenceManager
        .getDefaultSharedPreferences(getActivity());
    boolean defaultValue =
        getResources().getBoolean(R.bool.pref_key_display_ar_camera_default);
    boolean arCameraOn = sharedPreferences.getBoolean(
        getString(R.string.pref_key_display_ar_camera), defaultValue);
    
    if (isHardwareAccessoryActivated() && !arCameraOn) {
      mListener.onControlsCameraViewShowHardwareAccessoryError();
    } else {
      mListener.onControlsCameraViewToggled();
    }
  }
  
  
  /**
   * The enabled state clears the button's own filter and uses a drawable already coloured for the
   * mode; the disabled state uses the plain drawable and lets setNightFilterMode tint it, so the
   * on and off looks differ under every night mode.
   */
  private void updateARCameraButtonUI(boolean enabled) {
    
    SceneViewController.NightFilterMode mode =
        SceneViewController.NightFilterMode
        .readDefaultSharedPreferences(getActivity().getApplicationContext());
    
    // Default is no filter here
    int buttonResource = R.drawable.controls_ar_camera;
    if (enabled) {
      mARCameraButton.setNightFilterMode(
          SceneViewController.NightFilterMode.NO_FILTER);
      if (mode == SceneViewController.NightFilterMode.NO_FILTER) {
        buttonResource = R.drawable.controls_ar_camera_on;
      } else if (mode==SceneViewController.NightFilterMode.GREEN_FILTER) {
        buttonResource = R.drawable.controls_ar_camera_on_green;
      } else if (mode==SceneViewController.NightFilterMode.RED_FILTER) {
        buttonResource = R.drawable.controls_ar_camera_on_red;
      }
      mARCameraButton.setImageDrawable(getResources().getDrawable(buttonResource));
    } else {
      buttonResource = R.drawable.controls_ar_camera;
      mARCameraButton.setImageDrawable(
          getResources().getDrawable(buttonResource));
      mARCameraButton.setNightFilterMode(mode);
    }
  }
  
  
  /**
   * Runs after the host toggles music and reads the stored value afterwards, so the message and
   * icon follow the preference, not the click.
   */
  private void musicToggled() {
    
    SharedPreferences sharedPreferences = PreferenceManager
                                .getDefaultSharedPreferences(getActivity());
    // TODO - abstract this
    boolean defaultValue = getResources().getBoolean(R.bool.pref_key_music_default);
    boolean musicOn = sharedPreferences
        .getBoolean(getString(R.string.pref_key_music), defaultValue);
    
    boolean musicEnabled = false;
    String statusText = getString(R.string.controls_overlay_status_music_disabled);
    if (musicOn) {
      statusText = getString(R.string.controls_overlay_status_music_enabled);
      musicEnabled = true;
    }
    
    updateControlsStatusTextWithString(statusText);
    updateMusicButtonUI(musicEnabled);
  }
  
  
  /**
   * Same on/off drawing rule as the AR camera button, with the music drawables.
   */
  private void updateMusicButtonUI(boolean enabled) {
    
    SceneViewController.NightFilterMode mode =
        SceneViewController.NightFilterMode
        .readDefaultSharedPreferences(getActivity().getApplicationContext());
    
    int buttonResource = R.drawable.controls_music;
    
    if (enabled) {
      mMusicButton.setNightFilterMode(
          SceneViewController.NightFilterMode.NO_FILTER);
      if (mode == SceneViewController.NightFilterMode.NO_FILTER) {
        buttonResource = R.drawable.controls_music_on;
      } else if (mode==SceneViewController.NightFilterMode.GREEN_FILTER) {
        buttonResource = R.drawable.controls_music_on_green;
      } else if (mode==SceneViewController.NightFilterMode.RED_FILTER) {
        buttonResource = R.drawable.controls_music_on_red;
      }
      mMusicButton.setImageDrawable(
          getResources().getDrawable(buttonResource));
    } else {
      buttonResource = R.drawable.controls_music;
      mMusicButton.setImageDrawable(
          getResources().getDrawable(buttonResource));
      mMusicButton.setNightFilterMode(mode);
    }
    
  }
  
  
  /**
   * Runs after the host toggles trajectories and reports the stored result in the status line and
   * icon.
   */
  private void tracksToggled() {
    SharedPreferences sharedPreferences = PreferenceManager
        .getDefaultSharedPreferences(getActivity());
    // TODO - abstract this
    boolean defaultValue = getResources().getBoolean(
        R.bool.pref_key_display_object_trajectories_default);
    boolean tracksOn = sharedPreferences.getBoolean(
        getString(R.string.pref_key_display_object_trajectories), defaultValue);

    String statusText = getString(R.string.controls_overlay_status_object_tracks_disabled);
    boolean tracksEnabled = false;
    if (tracksOn) {
      statusText = getString(R.string.controls_overlay_status_object_tracks_enabled);
      tracksEnabled = true;
    }
    
    updateControlsStatusTextWithString(statusText);
    updateTracksButtonUI(tracksEnabled);
  }
 
  
  /**
   * Same on/off drawing rule as the AR camera button, with the tracks drawables.
   */
  private void updateTracksButtonUI(boolean enabled) {
    
    SceneViewController.NightFilterMode mode =
        SceneViewController.NightFilterMode
        .readDefaultSharedPreferences(getActivity().getApplicationContext());
    
    int buttonResource = R.drawable.controls_tracks;
    if (enabled) {
      mTracksButton.setNightFilterMode(
          SceneViewController.NightFilterMode.NO_FILTER);
      if (mode == SceneViewController.NightFilterMode.NO_FILTER) {
        buttonResource = R.drawable.controls_tracks_on;
      } else if(mode == SceneViewController.NightFilterMode.GREEN_FILTER) {
        buttonResource = R.drawable.controls_tracks_on_green;
      } else if (mode == SceneViewController.NightFilterMode.RED_FILTER) {
        buttonResource = R.drawable.controls_tracks_on_red;
      }
      mTracksButton.setImageDrawable(
          getResources().getDrawable(buttonResource));
    }
    else {
      buttonResource = R.drawable.controls_tracks;
      mTracksButton.setImageDrawable(
          getResources().getDrawable(buttonResource));
      mTracksButton.setNightFilterMode(mode);
    }

  }
  
  
  /**
   * Compares the released value with the previous release and always shows one of three messages,
   * even when the value did not change, then stores the new value as the baseline.
   */
  private void updateStarMagnitudeUI(int newValue) {
    if (newValue > mPreviousStarMagValue) {
      updateControlsStatusTextWithString(
          getString(R.string.controls_overlay_status_star_mag_increased));
    } else if (newValue < mPreviousStarMagValue) {
      updateControlsStatusTextWithString(
          getString(R.string.controls_overlay_status_star_mag_decreased));
    } else {
      updateControlsStatusTextWithString(
          getString(R.string.controls_overlay_status_star_mag_unchanged));
    }
    
    mPreviousStarMagValue = newValue;
  }
  
  
  /**
   * Same three-way comparison as for star magnitude, using the planet size baseline.
   */
  private void updatePlanetSizeUI(int newValue) {
    if (newValue > mPreviousPlanetSizeValue) {
      updateControlsStatusTextWithString(
          getString(R.string.controls_overlay_status_planet_size_increased));
    } else if (newValue < mPreviousPlanetSizeValue) {
      updateControlsStatusTextWithString(
          getString(R.string.controls_overlay_status_planet_size_decreased));
    } else {
      updateControlsStatusTextWithString(
          getString(R.string.controls_overlay_status_planet_size_unchanged));
    }
    
    mPreviousPlanetSizeValue = newValue;
  }
  
  
  /**
   * The snapshot button has no on/off state, so only the night filter mode picks its drawable.
   */
  private void updateSnapshotButtonUI() {
    SceneViewController.NightFilterMode mode =
        SceneViewController.NightFilterMode
        .readDefaultSharedPreferences(getActivity().getApplicationContext());
    
    int buttonResource = R.drawable.controls_snapshot;
    if(mode==SceneViewController.NightFilterMode.NO_FILTER) {
      buttonResource = R.drawable.controls_snapshot;
    } else if(mode==SceneViewController.NightFilterMode.GREEN_FILTER) {
      buttonResource = R.drawable.controls_snapshot_night_mode_green;
    } else if (mode==SceneViewController.NightFilterMode.RED_FILTER) {
      buttonResource = R.drawable.controls_snapshot_night_mode_red;
    }
    
    mSnapshotButton.setImageDrawable(
        getResources().getDrawable(buttonResource));
  }
  
  /**
   * Brings every control in line with the stored preferences and the current night filter mode;
   * onCreateView calls it once after all views and listeners are set up.
   */
  private void updateControlsUI() {
    
    // Get the current night filter mode
    SceneViewController.NightFilterMode mode =
        SceneViewController.NightFilterMode
        .readDefaultSharedPreferences(getActivity().getApplicationContext());
    
    // Retrieve shared preference values
    SharedPreferences sharedPreferences = PreferenceManager
        .getDefaultSharedPreferences(getActivity());
    
    // Update the night mode button
    updateNightModeButtonUI();
    
    // Resources for defaults
    Resources res = getResources();
    
    // Update the AR camera button
    boolean arCameraOn = sharedPreferences.getBoolean(
        getString(R.string.pref_key_display_ar_camera),
        res.getBoolean(R.bool.pref_key_display_ar_camera_default));
    updateARCameraButtonUI(arCameraOn);
    
    // Update the music button
    boolean musicOn = sharedPreferences.getBoolean(
        getString(R.string.pref_key_music),
        res.getBoolean(R.bool.pref_key_music_default));
    updateMusicButtonUI(musicOn);
    
    // Update the tracks button
    boolean tracksOn = sharedPreferences.getBoolean(
        getString(R.string.pref_key_display_object_trajectories),
        res.getBoolean(R.bool.pref_key_display_object_trajectories_default));
    updateTracksButtonUI(tracksOn);
    
    // Update the Star Magnitude slider
    int starMagnitude = sharedPreferences.getInt(
        getString(R.string.pref_key_display_visible_star_magnitude),
        getResources().getInteger(
            R.integer.pref_key_display_visible_star_magnitude_default));
    // The baseline is seeded before setProgress, so the first drag release is compared with the
    // stored value, not with zero.
    mPreviousStarMagValue = starMagnitude;
    mStarMagSeekBar.setProgress(starMagnitude);
    
    // Update the Planet Size slider
    int planetSize = sharedPreferences.getInt(
        getString(R.string.pref_key_display_planet_size),
        getResources().getInteger(
            R.integer.pref_key_display_planet_size_default));
    // Same seeding for the planet size baseline before the bar is moved.
    mPreviousPlanetSizeValue = planetSize;
    mPlanetSizeSeekBar.setProgress(planetSize);
    
    // These three buttons have no on/off state, so the filter mode only tints them.
    mDownloadsButton.setNightFilterMode(mode);
    mSettingsButton.setNightFilterMode(mode);
    mDateButton.setNightFilterMode(mode);
    
    // Light grey is the tint for NO_FILTER; the red and green cases replace it.
    int currentColorFilter = getResources().getColor(R.color.teLightGrey);
    // Each mode swaps both sliders' track and thumb drawables for the matching colour set; the
    // switch has no default branch, so only these three cases change anything.
    switch (mode) {
    case NO_FILTER:
      mStarMagSeekBar.setProgressDrawable(getActivity().getResources()
          .getDrawable(R.drawable.nofilter_scrubber_progress_horizontal_holo_dark));
      mStarMagSeekBar.setThumb(getActivity().getResources()
          .getDrawable(R.drawable.nofilter_scrubber_control_selector_holo_dark));
      
      mPlanetSizeSeekBar.setProgressDrawable(getActivity().getResources()
          .getDrawable(R.drawable.nofilter_scrubber_progress_horizontal_holo_dark));
      mPlanetSizeSeekBar.setThumb(getActivity().getResources()
          .getDrawable(R.drawable.nofilter_scrubber_control_selector_holo_dark));
      break;
      
    case RED_FILTER:
      mStarMagSeekBar.setProgressDrawable(getActivity().getResources()
          .getDrawable(R.drawable.red_scrubber_progress_horizontal_holo_dark));
      mStarMagSeekBar.setThumb(getActivity().getResources()
          .getDrawable(R.drawable.red_scrubber_control_selector_holo_dark));
      
      mPlanetSizeSeekBar.setProgressDrawable(getActivity().getResources()
          .getDrawable(R.drawable.red_scrubber_progress_horizontal_holo_dark));
      mPlanetSizeSeekBar.setThumb(getActivity().getResources()
          .getDrawable(R.drawable.red_scrubber_control_selector_holo_dark));
      currentColorFilter = getResources().getColor(R.color.teNightRed);
      break;
      
    case GREEN_FILTER:
      mStarMagSeekBar.setProgressDrawable(getActivity().getResources()
          .getDrawable(R.drawable.green_scrubber_progress_horizontal_holo_dark));
      mStarMagSeekBar.setThumb(getActivity().getResources()
          .getDrawable(R.drawable.green_scrubber_control_selector_holo_dark));
      
      mPlanetSizeSeekBar.setProgressDrawable(getActivity().getResources()
          .getDrawable(R.drawable.green_scrubber_progress_horizontal_holo_dark));
      mPlanetSizeSeekBar.setThumb(getActivity().getResources()
          .getDrawable(R.drawable.green_scrubber_control_selector_holo_dark));
      currentColorFilter = getResources().getColor(R.color.teNightGreen);
      break;
    }
    
    // All four slider end icons get the same tint, chosen by the switch above.
    mStarSeekBarMinImageView.setColorFilter(currentColorFilter,
        ALPHA_COMPOSITE_MODE);
    mStarSeekBarMaxImageView.setColorFilter(currentColorFilter,
        ALPHA_COMPOSITE_MODE);
    mPlanetSeekBarMinImageView.setColorFilter(currentColorFilter,
        ALPHA_COMPOSITE_MODE);
    mPlanetSeekBarMaxImageView.setColorFilter(currentColorFilter,
        ALPHA_COMPOSITE_MODE);
    
    // The snapshot icon is set last and depends only on the mode read again inside
    // updateSnapshotButtonUI.
    updateSnapshotButtonUI();
  }
  
  /**
   * Returns the listener currently set, or null before any has been set.
   */
  public OnControlsOverlayInteractionListener getOnControlsOverlayInteractionListener() {
    return mListener;
  }
  
  /**
   * Can be set or replaced at any time, because every handler reads mListener when the event
   * happens rather than keeping a copy.
   */
  public void setOnControlsOverlayInteractionListener(
      OnControlsOverlayInteractionListener listener) {
    mListener = listener;
  }

}
