/*
 * Adds a labelled click action to a button's accessibility node. Mode 0 takes the label from the
 * fragment's automaticLabel, and any other mode takes it from manualLabel.
 */
package app.location;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

public final class ButtonAccessibilityDelegate extends View.AccessibilityDelegate
{
    public final int _mode;
    public final TutorialLocationFragment _fragment;

    public ButtonAccessibilityDelegate(TutorialLocationFragment fragment, int mode)
    {
        _mode = mode;
        _fragment = fragment;
    }
    
    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info)
    {
        // Both branches fill the standard node info first, then add ACTION_CLICK with a custom
        // label on top. The label is read from the fragment each time a node is built, so a label
        // set after construction is still used.
        switch (_mode)
        {
             case 0:
                super.onInitializeAccessibilityNodeInfo(host, info);
                AccessibilityNodeInfo.AccessibilityAction automaticAction =
                        new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                                _fragment.automaticLabel);
                info.addAction(automaticAction);
              break;
            default:
               super.onInitializeAccessibilityNodeInfo(host, info);
               AccessibilityNodeInfo.AccessibilityAction manualAction =
                       new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                               _fragment.manualLabel);
               info.addAction(manualAction);
             break;
        }
    }
}
