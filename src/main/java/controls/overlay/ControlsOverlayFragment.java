/*
 * Builds and maintains the overlay of controls. onCreateView inflates the layout, wires listeners
 * to eight buttons and two seek bars, and colours every control from the night filter mode and
 * display preferences stored in default shared preferences. The update methods pick button
 * drawables from the current filter mode and an on/off flag. showStatus puts a message in a text
 * switcher that StatusClearTimer empties two seconds later. The AR camera preference listener is
 * registered in onAttach and unregistered in onDetach, so preference changes redraw the AR button
 * only while the fragment is attached.
 */
package controls.overlay;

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

import com.t11.skyview.R;
import com.t11.skyview.scene.SceneViewController;
import com.t11.skyview.view.custom.TEImageButton;

import ui.StatusTextFactory;

public final class ControlsOverlayFragment extends Fragment {
   /**
    * Blend mode for the colour filters on the seek bar end images. MULTIPLY multiplies each pixel
    * by the tint, so light areas take on the tint colour.
    */
   public static final PorterDuff.Mode COLOR_MODE;
   /**
    * Last known star magnitude seek bar value. It is first read from preferences in onCreateView
    * and then replaced by SeekBarChangeListener after each drag, which reports an increase or
    * decrease relative to it.
    */
   public int starMagnitude;
   /**
    * Same role as starMagnitude, for the planet size seek bar.
    */
   public int planetSize;
   public View rootView;
   public TextSwitcher statusSwitcher;
   /**
    * Created by the first showStatus call and reused for every later message.
    */
   public CountDownTimer statusTimer;
   public TEImageButton nightModeButton;
   public TEImageButton arButton;
   public TEImageButton snapshotButton;
   public TEImageButton musicButton;
   public TEImageButton tracksButton;
   public TEImageButton downloadsButton;
   public TEImageButton settingsButton;
   public TEImageButton dateButton;
   public SeekBar starMagnitudeSeekBar;
   public SeekBar planetSizeSeekBar;
   public ImageView leftStarMagImage;
   public ImageView rightStarMagImage;
   public ImageView leftPlanetSizeImage;
   public ImageView rightPlanetSizeImage;
   /**
    * Kept in a field for the fragment's lifetime because SharedPreferences holds registered
    * listeners only weakly. The same instance must be passed to unregister in onDetach.
    */
   public final ArCameraPreferenceListener preferenceListener = new ArCameraPreferenceListener(this);
   public final StatusTextFactory statusFactory = new StatusTextFactory(2, this);

   static {
      COLOR_MODE = PorterDuff.Mode.MULTIPLY;
   }

   /**
    * Shows the AR button as on or off. When on, the button's own night filter is set to NO_FILTER
    * and the mode is expressed only by picking the matching coloured on-drawable; a mode outside
    * the three known ones keeps the plain drawable. When off, the plain drawable is shown and the
    * button applies the current mode as its filter. Called from onCreateView and from
    * ArCameraPreferenceListener.
    */
   public final void updateArCameraButton(boolean enabled) {
      // The mode is read from preferences on every call, so the drawable follows the current
      // setting.
      SceneViewController.NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getActivity().getApplicationContext());
      int drawableId = R.drawable.controls_ar_camera;
      if (enabled) {
         this.arButton.setNightFilterMode(SceneViewController.NightFilterMode.NO_FILTER);
         if (mode == SceneViewController.NightFilterMode.NO_FILTER) {
            drawableId = R.drawable.controls_ar_camera_on;
         } else if (mode == SceneViewController.NightFilterMode.GREEN_FILTER) {
            drawableId = R.drawable.controls_ar_camera_on_green;
         } else if (mode == SceneViewController.NightFilterMode.RED_FILTER) {
            drawableId = R.drawable.controls_ar_camera_on_red;
         }

         this.arButton.setImageDrawable(this.getResources().getDrawable(drawableId));
      } else {
         this.arButton.setImageDrawable(this.getResources().getDrawable(R.drawable.controls_ar_camera));
         this.arButton.setNightFilterMode(mode);
      }
   }

   /**
    * Cancelling and then starting the existing timer restarts its full 2 seconds. For example, a
    * second message shown 1 second after the first stays visible for 2 seconds instead of being
    * cleared after 1.
    */
   public final void showStatus(String status) {
      this.statusSwitcher.setText(status);
      if (this.statusTimer != null) {
         this.statusTimer.cancel();
         this.statusTimer.start();
      } else {
         this.statusTimer = new StatusClearTimer(this).start();
      }
   }

   /**
    * Same on/off drawable scheme as updateArCameraButton, applied to the music button.
    */
   public final void updateMusicButton(boolean enabled) {
      SceneViewController.NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getActivity().getApplicationContext());
      int drawableId = R.drawable.controls_music;
      if (enabled) {
         this.musicButton.setNightFilterMode(SceneViewController.NightFilterMode.NO_FILTER);
         if (mode == SceneViewController.NightFilterMode.NO_FILTER) {
            drawableId = R.drawable.controls_music_on;
         } else if (mode == SceneViewController.NightFilterMode.GREEN_FILTER) {
            drawableId = R.drawable.controls_music_on_green;
         } else if (mode == SceneViewController.NightFilterMode.RED_FILTER) {
            drawableId = R.drawable.controls_music_on_red;
         }

         this.musicButton.setImageDrawable(this.getResources().getDrawable(drawableId));
      } else {
         this.musicButton.setImageDrawable(this.getResources().getDrawable(R.drawable.controls_music));
         this.musicButton.setNightFilterMode(mode);
      }
   }

   /**
    * Picks the night-mode icon from the filter mode alone: plain for NO_FILTER, the green or red
    * variant for those filters, and plain for any other mode. Unlike the toggle buttons, it never
    * changes the button's own filter mode.
    */
   public final void updateNightModeButton() {
      SceneViewController.NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getActivity().getApplicationContext());
      int drawableId;
      if (mode == SceneViewController.NightFilterMode.NO_FILTER) {
         drawableId = R.drawable.controls_night_mode;
      } else if (mode == SceneViewController.NightFilterMode.GREEN_FILTER) {
         drawableId = R.drawable.controls_night_mode_on_green;
      } else {
         boolean isRed;
         if (mode == SceneViewController.NightFilterMode.RED_FILTER) {
            isRed = true;
         } else {
            isRed = false;
         }

         if (isRed) {
            drawableId = R.drawable.controls_night_mode_on_red;
         } else {
            drawableId = R.drawable.controls_night_mode;
         }
      }

      this.nightModeButton.setImageDrawable(this.getResources().getDrawable(drawableId));
   }

   /**
    * Same scheme as updateArCameraButton for the trajectories button, except that an enabled state
    * with an unrecognised mode explicitly falls back to the plain tracks drawable.
    */
   public final void updateTracksButton(boolean enabled) {
      SceneViewController.NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getActivity().getApplicationContext());
      int offDrawableId = R.drawable.controls_tracks;
      if (enabled) {
         this.tracksButton.setNightFilterMode(SceneViewController.NightFilterMode.NO_FILTER);
         int drawableId;
         if (mode == SceneViewController.NightFilterMode.NO_FILTER) {
            drawableId = R.drawable.controls_tracks_on;
         } else if (mode == SceneViewController.NightFilterMode.GREEN_FILTER) {
            drawableId = R.drawable.controls_tracks_on_green;
         } else if (mode == SceneViewController.NightFilterMode.RED_FILTER) {
            drawableId = R.drawable.controls_tracks_on_red;
         } else {
            drawableId = R.drawable.controls_tracks;
         }

         this.tracksButton.setImageDrawable(this.getResources().getDrawable(drawableId));
      } else {
         this.tracksButton.setImageDrawable(this.getResources().getDrawable(offDrawableId));
         this.tracksButton.setNightFilterMode(mode);
      }
   }

   /**
    * Registering here pairs with unregistering in onDetach. The listener calls getString and
    * getResources on this fragment, so it only runs while the fragment is attached.
    */
   @Override
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      PreferenceManager.getDefaultSharedPreferences(activity).registerOnSharedPreferenceChangeListener(this.preferenceListener);
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager adds the returned view to container
      // itself.
      this.rootView = inflater.inflate(R.layout.layout_controls_overlay, container, false);
      Animation fadeIn = AnimationUtils.loadAnimation(this.getActivity(), R.animator.fade_in);
      Animation fadeOut = AnimationUtils.loadAnimation(this.getActivity(), R.animator.fade_out);
      this.statusSwitcher = (TextSwitcher)this.rootView.findViewById(R.id.controlsStatusTextSwitcher);
      // The factory creates the child views the switcher alternates between, and the fade
      // animations play each time the text changes.
      this.statusSwitcher.setFactory(this.statusFactory);
      this.statusSwitcher.setInAnimation(fadeIn);
      this.statusSwitcher.setOutAnimation(fadeOut);
      this.leftStarMagImage = (ImageView)this.rootView.findViewById(R.id.leftStarMagSeekBarImageView);
      this.rightStarMagImage = (ImageView)this.rootView.findViewById(R.id.rightStarMagSeekBarImageView);
      this.leftPlanetSizeImage = (ImageView)this.rootView.findViewById(R.id.leftPlanetSizeSeekBarImageView);
      this.rightPlanetSizeImage = (ImageView)this.rootView.findViewById(R.id.rightPlanetSizeSeekBarImageView);
      this.nightModeButton = (TEImageButton)this.rootView.findViewById(R.id.nightModeButton);
      // Each button gets its own listener, with kind numbers 0 to 7 in the order the buttons are
      // looked up.
      this.nightModeButton.setOnClickListener(new ControlButtonClickListener(this, 0));
      this.arButton = (TEImageButton)this.rootView.findViewById(R.id.arButton);
      this.arButton.setOnClickListener(new ControlButtonClickListener(this, 1));
      this.snapshotButton = (TEImageButton)this.rootView.findViewById(R.id.snapshotButton);
      this.snapshotButton.setOnClickListener(new ControlButtonClickListener(this, 2));
      this.musicButton = (TEImageButton)this.rootView.findViewById(R.id.musicButton);
      this.musicButton.setOnClickListener(new ControlButtonClickListener(this, 3));
      this.tracksButton = (TEImageButton)this.rootView.findViewById(R.id.tracksButton);
      this.tracksButton.setOnClickListener(new ControlButtonClickListener(this, 4));
      this.downloadsButton = (TEImageButton)this.rootView.findViewById(R.id.downloadsButton);
      this.downloadsButton.setOnClickListener(new ControlButtonClickListener(this, 5));
      // The downloads button is removed from layout (8 is View.GONE) when the package name matches
      // either listed name. The single | evaluates both comparisons but gives the same result as
      // ||.
      if (this.getActivity().getPackageName().equals("com.t11.skyview") | this.getActivity().getPackageName().equals("com.t11.skyview.preinstall")) {
         this.downloadsButton.setVisibility(8);
      }

      this.settingsButton = (TEImageButton)this.rootView.findViewById(R.id.settingsButton);
      this.settingsButton.setOnClickListener(new ControlButtonClickListener(this, 6));
      this.dateButton = (TEImageButton)this.rootView.findViewById(R.id.dateButton);
      this.dateButton.setOnClickListener(new ControlButtonClickListener(this, 7));
      this.starMagnitudeSeekBar = (SeekBar)this.rootView.findViewById(R.id.starMagnitudeSeekBar);
      // Kind 1 selects the star magnitude branch of SeekBarChangeListener; kind 0 selects the
      // planet size branch.
      this.starMagnitudeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this, 1));
      this.planetSizeSeekBar = (SeekBar)this.rootView.findViewById(R.id.planetSizeSeekBar);
      this.planetSizeSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this, 0));
      // This mode drives the colouring of the buttons without an on/off state, the seek bars and
      // their end images below.
      SceneViewController.NightFilterMode mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getActivity().getApplicationContext());
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
      // The toggle buttons start from the stored preferences, using the resource booleans as
      // defaults when a key was never written.
      this.updateNightModeButton();
      Resources resources = this.getResources();
      this.updateArCameraButton(preferences.getBoolean(this.getString(R.string.pref_key_display_ar_camera), resources.getBoolean(R.bool.pref_key_display_ar_camera_default)));
      this.updateMusicButton(preferences.getBoolean(this.getString(R.string.pref_key_music), resources.getBoolean(R.bool.pref_key_music_default)));
      this.updateTracksButton(preferences.getBoolean(this.getString(R.string.pref_key_display_object_trajectories), resources.getBoolean(R.bool.pref_key_display_object_trajectories_default)));
      // The stored values become the baselines for the first drag. setProgress here reaches only
      // the empty onProgressChanged, so no status message appears.
      this.starMagnitude = preferences.getInt(this.getString(R.string.pref_key_display_visible_star_magnitude), this.getResources().getInteger(R.integer.pref_key_display_visible_star_magnitude_default));
      this.starMagnitudeSeekBar.setProgress(this.starMagnitude);
      this.planetSize = preferences.getInt(this.getString(R.string.pref_key_display_planet_size), this.getResources().getInteger(R.integer.pref_key_display_planet_size_default));
      this.planetSizeSeekBar.setProgress(this.planetSize);
      // These three buttons have no on/off state, so they simply take the current filter mode.
      this.downloadsButton.setNightFilterMode(mode);
      this.settingsButton.setNightFilterMode(mode);
      this.dateButton.setNightFilterMode(mode);
      // Grey is the tint for NO_FILTER and for any unlisted mode; the red and green modes replace
      // it below.
      int color = this.getResources().getColor(R.color.teLightGrey);
      // Each known mode swaps in its own progress track and thumb drawables for both seek bars.
      // The default branch leaves the layout's drawables in place.
      switch(mode) {
      case RED_FILTER:
         this.starMagnitudeSeekBar.setProgressDrawable(this.getActivity().getResources().getDrawable(R.drawable.red_scrubber_progress_horizontal_holo_dark));
         this.starMagnitudeSeekBar.setThumb(this.getActivity().getResources().getDrawable(R.drawable.red_scrubber_control_selector_holo_dark));
         this.planetSizeSeekBar.setProgressDrawable(this.getActivity().getResources().getDrawable(R.drawable.red_scrubber_progress_horizontal_holo_dark));
         this.planetSizeSeekBar.setThumb(this.getActivity().getResources().getDrawable(R.drawable.red_scrubber_control_selector_holo_dark));
         color = this.getResources().getColor(R.color.teNightRed);
         break;
      case NO_FILTER:
         this.starMagnitudeSeekBar.setProgressDrawable(this.getActivity().getResources().getDrawable(R.drawable.nofilter_scrubber_progress_horizontal_holo_dark));
         this.starMagnitudeSeekBar.setThumb(this.getActivity().getResources().getDrawable(R.drawable.nofilter_scrubber_control_selector_holo_dark));
         this.planetSizeSeekBar.setProgressDrawable(this.getActivity().getResources().getDrawable(R.drawable.nofilter_scrubber_progress_horizontal_holo_dark));
         this.planetSizeSeekBar.setThumb(this.getActivity().getResources().getDrawable(R.drawable.nofilter_scrubber_control_selector_holo_dark));
         break;
      case GREEN_FILTER:
         this.starMagnitudeSeekBar.setProgressDrawable(this.getActivity().getResources().getDrawable(R.drawable.green_scrubber_progress_horizontal_holo_dark));
         this.starMagnitudeSeekBar.setThumb(this.getActivity().getResources().getDrawable(R.drawable.green_scrubber_control_selector_holo_dark));
         this.planetSizeSeekBar.setProgressDrawable(this.getActivity().getResources().getDrawable(R.drawable.green_scrubber_progress_horizontal_holo_dark));
         this.planetSizeSeekBar.setThumb(this.getActivity().getResources().getDrawable(R.drawable.green_scrubber_control_selector_holo_dark));
         color = this.getResources().getColor(R.color.teNightGreen);
         break;
      default:
         break;
      }

      // The four images beside the seek bars are multiplied by the chosen colour, for example
      // teNightRed in RED_FILTER mode.
      this.leftStarMagImage.setColorFilter(color, COLOR_MODE);
      this.rightStarMagImage.setColorFilter(color, COLOR_MODE);
      this.leftPlanetSizeImage.setColorFilter(color, COLOR_MODE);
      this.rightPlanetSizeImage.setColorFilter(color, COLOR_MODE);
      // mode is read again here. The snapshot icon keeps the plain drawable for NO_FILTER and any
      // unlisted mode, and uses the green or red night variant otherwise.
      mode = SceneViewController.NightFilterMode.readDefaultSharedPreferences(this.getActivity().getApplicationContext());
      int snapshotDrawableId = R.drawable.controls_snapshot;
      if (mode != SceneViewController.NightFilterMode.NO_FILTER) {
         if (mode == SceneViewController.NightFilterMode.GREEN_FILTER) {
            snapshotDrawableId = R.drawable.controls_snapshot_night_mode_green;
         } else if (mode == SceneViewController.NightFilterMode.RED_FILTER) {
            snapshotDrawableId = R.drawable.controls_snapshot_night_mode_red;
         } else {
            snapshotDrawableId = R.drawable.controls_snapshot;
         }
      }

      this.snapshotButton.setImageDrawable(this.getResources().getDrawable(snapshotDrawableId));
      return this.rootView;
   }

   /**
    * Unregisters the listener added in onAttach, passing the same field instance.
    */
   @Override
   public final void onDetach() {
      super.onDetach();
      PreferenceManager.getDefaultSharedPreferences(this.getActivity()).unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
   }
}
