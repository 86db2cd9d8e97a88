/*
 * A tutorial page that asks whether to show the AR camera. It stores the answer under
 * pref_key_display_ar_camera in the default shared preferences and reports it to registered
 * CameraAccessListeners. Title, subtitle and image come from setters that must be called before
 * onCreateView, which copies them into the inflated views. The enable button writes true, then
 * either reports access at once or requests the camera permission. onRequestPermissionsResult
 * rewrites the preference from the outcome and reports it. On a permanent refusal, it also records
 * that in a separate preferences file and dims the button.
 */
package com.t11.skyview.view.settings;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.t11.skyview.library.R;

import java.util.ArrayList;

public class TutorialCameraPageFragment extends Fragment {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int ACCESS_CAMERA_REQUEST = 20;

    private View mView;
    private Button mDisableButton;
    private Button mEnableButton;
    private String mTitleText;
    private String mSubtitleText;
    private ImageView mImageView;
    private Drawable mPageDrawable;
    /**
     * addCameraAccessListener keeps this list free of nulls and duplicates. Listeners are notified
     * in the order they were added.
     */
    private ArrayList<CameraAccessListener> mCameraAccessListeners = new ArrayList<>();

    public static final TutorialCameraPageFragment newInstance() {
        TutorialCameraPageFragment f = new TutorialCameraPageFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_tutorial_page_camera, container, false);

        mImageView = (ImageView) mView.findViewById(R.id.cameraImageView);
        mImageView.setImageDrawable(mPageDrawable);

        mEnableButton = (Button) mView.findViewById(R.id.cameraEnableButton);
        mEnableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = preferences.edit();
                // The preference is written as true before the permission is known. A later denial
                // overwrites it with false.
                editor.putBoolean(getString(R.string.pref_key_display_ar_camera), true);
                editor.commit();

                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Requested through the fragment so that the result is delivered to this
                    // fragment's onRequestPermissionsResult. No listener is notified until that
                    // result arrives.
                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ACCESS_CAMERA_REQUEST);
                }
                else {
                    notifyCameraAccessListeners(true);
                }
            }
        });

        mDisableButton = (Button) mView.findViewById(R.id.cameraDisableButton);
        mDisableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = preferences.edit();
                // Disabling needs no permission, so listeners hear false at once.
                editor.putBoolean(getString(R.string.pref_key_display_ar_camera), false);
                editor.commit();

                notifyCameraAccessListeners(false);
            }
        });

        TextView titleTextView = (TextView) mView.findViewById(R.id.cameraTitleTextView);
        titleTextView.setText(mTitleText);

        TextView subtitleTextView = (TextView) mView.findViewById(R.id.cameraSubtitleTextView);
        subtitleTextView.setText(mSubtitleText);

        return mView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Read only in onCreateView, so setting it after the view exists does not change the image
     * shown.
     */
    public void setPageDrawable(Drawable drawable) {
        mPageDrawable = drawable;
    }

    /**
     * Like the other setters, this takes effect only if called before onCreateView.
     */
    public void setTitleText(String title) {
        mTitleText = title;
    }

    public void setSubtitleText(String subtitle) {
        mSubtitleText = subtitle;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();

        switch(requestCode) {
            case ACCESS_CAMERA_REQUEST:
                // If request is canceled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    editor.putBoolean(getString(R.string.pref_key_display_ar_camera), true);
                    editor.commit();

                    notifyCameraAccessListeners(true);
                } else {
                    // Permission Denied
                    editor.putBoolean(getString(R.string.pref_key_display_ar_camera), false);
                    editor.commit();

                    notifyCameraAccessListeners(false);

                    // Remember when the user chose "never ask again" on the system permission dialog
                    if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
                        // This flag is written to a private preferences file named by a resource,
                        // separate from the default preferences that hold the camera setting.
                        SharedPreferences settings = getActivity().getSharedPreferences(getString(R.string.permissions_settings_file), Context.MODE_PRIVATE);
                        SharedPreferences.Editor settingEditor = settings.edit();
                        settingEditor.putBoolean(getString(R.string.perm_key_never_ask_again_for_camera_permission), true);
                        settingEditor.commit();

                        mEnableButton.setEnabled(false);
                        mEnableButton.setAlpha(0.25f);
                    }
                }

                break;
        }
    }


    private void notifyCameraAccessListeners(boolean hasAccess) {
        for (CameraAccessListener listener : mCameraAccessListeners) {
            listener.onCameraAccessChanged(hasAccess);
        }
    }

    public void addCameraAccessListener(CameraAccessListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called once per
        // change.
        if (listener != null && !mCameraAccessListeners.contains(listener)) {
            mCameraAccessListeners.add(listener);
        }
    }

    public void removeCameraAccessListener(CameraAccessListener listener) {
        // Removing a listener that was never added leaves the list unchanged.
        if (listener != null) {
            mCameraAccessListeners.remove(listener);
        }
    }

    public interface CameraAccessListener {
        void onCameraAccessChanged(boolean hasAccess);
    }
}
