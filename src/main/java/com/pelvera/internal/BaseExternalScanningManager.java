package com.pelvera.internal;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Scanning for 3rd party SDKs. Allows notification of scan results to a delegate object.
 */
public abstract class BaseExternalScanningManager implements ConfigManager.ConfigListener
{
    /**
     * Only one listener is kept; setting another replaces it.
     */
    private ScanResultListener mScanResultListener;

    /**
     * Set the delegate for receiving scan result notifications.
     *
     * @param listener The object receiving notification of scan results.
     */
    void setScanResultListener(ScanResultListener listener) { mScanResultListener = listener; }

    /**
     * Called when a Bluetooth scan result is received by the library.
     *
     * @param device The Android {@link BluetoothDevice} that was seen.
     *
     * @param scanResult The raw scan result.
     */
    protected void onScanResultReceived(final BluetoothDevice device, final byte[] scanResult)
    {
        // Runs on the service thread. The listener is read when the task runs, so a change made
        // before then takes effect.
        XoneService.runOnServiceThread(new Runnable() {
            @Override
            public void run()
            {
                if (mScanResultListener != null)
                {
                    mScanResultListener.onScanResultReceived(device, scanResult);
                }
            }
        });
    }

    /**
     * Called when scanning for data has completed.
     */
    protected void onScanCompleted()
    {
        XoneService.runOnServiceThread(new Runnable() {
            @Override
            public void run()
            {
                if (mScanResultListener != null)
                {
                    mScanResultListener.onScanCompleted();
                }
            }
        });
    }

    /**
     * Called when the config is changed.
     *
     * @param manager The configuration object that just changed.
     * @param previousManager The previous value of the configuration.
     */
    @Override
    public final void onChange(ConfigManager manager, ConfigManager previousManager)
    {
        // Check if the library UUID has changed
        if (!manager.defaultProximityUuid.equals(previousManager.defaultProximityUuid))
        {
            // Posted to the main looper, so UUID updates from config changes always reach onUpdate
            // on the main thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run()
                {
                    sendUuidUpdate();
                }
            });
        }
    }

    /**
     * Sends the current UUID being used by the library to the listener.
     */
    protected void sendUuidUpdate()
    {
        // A new list on each call, so a subclass may keep or change it.
        List<UUID> uuids = new ArrayList<>();
        // The configured value must be a canonical UUID string; UUID.fromString throws
        // IllegalArgumentException otherwise.
        uuids.add(UUID.fromString(ConfigManager.getInstance().defaultProximityUuid));
        onUpdate(uuids);
    }

    /**
     * Called with the UUIDs currently used by the library.
     *
     * @param xoneUUIDs A list of {@link UUID}s from the current configuration. Currently only contains one item.
     */
    protected abstract void onUpdate(List<UUID> xoneUUIDs);
}
