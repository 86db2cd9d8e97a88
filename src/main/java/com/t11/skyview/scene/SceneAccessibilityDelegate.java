package com.t11.skyview.scene;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Gives the sky surface a spoken description: the selected body, else the body under the reticle.
 */
public final class SceneAccessibilityDelegate extends View.AccessibilityDelegate
{
	public final SceneSurfaceView surfaceView;

	public SceneAccessibilityDelegate(SceneSurfaceView sceneSurfaceView)
	{
		this.surfaceView = sceneSurfaceView;
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
	{
		super.onInitializeAccessibilityNodeInfo(host, info);

		BodyInfo body = SceneSurfaceView.SVC.getSelectedBody();
		if(null == body)
			body = SceneSurfaceView.SVC.getTargetedBody();
		if(null != body)
			info.setContentDescription(body.getDisplayName());
	}
}
