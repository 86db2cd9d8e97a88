/*
 * Base activity that receives sighting broadcasts only while in the foreground: the receiver is
 * registered in onResume and unregistered in onPause.
 */
package app.ui2;

import android.content.IntentFilter;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import receiver.ActionReceiver;

public abstract class SightingReceiverActivity extends FragmentActivity {

    public ActionReceiver receiver;

    @Override
    public void onCreate(Bundle bundle) {
        // Built before super.onCreate, so it exists before the first onResume registers it.
        receiver = new ActionReceiver(this);
        super.onCreate(bundle);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.t11.skyview.notification.SIGHTING"));
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

}
