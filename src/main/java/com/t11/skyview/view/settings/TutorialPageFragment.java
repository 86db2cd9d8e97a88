/*
 * A tutorial page whose image, title, subtitle, button text and button click listener are set
 * through setters. onCreateView copies them into the inflated views. The setters must run before
 * the view is created, because later calls are not reflected on screen.
 */
package com.t11.skyview.view.settings;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.t11.skyview.library.R;

public class TutorialPageFragment extends Fragment {

    private View mView;
    private Button mNextButton;
    private String mTitleText;
    private String mSubtitleText;
    private String mButtonText;
    private View.OnClickListener mClickListener;
    private ImageView mImageView;
    private Drawable mPageDrawable;

    public static final TutorialPageFragment newInstance() {
        TutorialPageFragment f = new TutorialPageFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_tutorial_page, container, false);

        mImageView = (ImageView) mView.findViewById(R.id.tutorialImageView);
        mImageView.setImageDrawable(mPageDrawable);

        mNextButton = (Button) mView.findViewById(R.id.tutorialNextButton);
        // A null listener leaves the button with no click action.
        mNextButton.setOnClickListener(mClickListener);
        // Without button text, the label from the layout stays.
        if (mButtonText != null) {
            mNextButton.setText(mButtonText);
        }

        TextView titleTextView = (TextView) mView.findViewById(R.id.tutorialTitleTextView);
        // A null title shows as empty text.
        titleTextView.setText(mTitleText);

        TextView subtitleTextView = (TextView) mView.findViewById(R.id.tutorialSubtitleTextView);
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
     * Stored only. onCreateView applies it, and a null drawable leaves the image empty.
     */
    public void setPageDrawable(Drawable drawable) {
        mPageDrawable = drawable;
    }

    public void setTitleText(String title) {
        mTitleText = title;
    }

    public void setSubtitleText(String subtitle) {
        mSubtitleText = subtitle;
    }

    public void setButtonText(String text) {
        mButtonText = text;
    }

    /**
     * Whatever listener is set here decides what the button does, such as moving to the next page.
     */
    public void setNextButtonOnClickListener(View.OnClickListener l) {
        mClickListener = l;
    }
}
