/*
 * Lets a caller receive the library's current proximity UUIDs: setting a listener pushes the
 * current list at once, later config changes push it again through onUpdate, and scan callbacks
 * pass to the base class, which forwards them on the service thread. With no listener set, updates
 * are dropped.
 */
package com.pelvera;

import android.bluetooth.BluetoothDevice;

import com.pelvera.internal.BaseExternalScanningManager;

import java.util.List;
import java.util.UUID;

public final class ExternalScanningManager extends BaseExternalScanningManager
{
    private UUIDListener mUUIDListener;

    public void setUUIDListener(UUIDListener listener)
    {
        mUUIDListener = listener;
        sendUuidUpdate();
    }

    // See com.pelvera.internal.BaseExternalScanningManager
    @Override
    public void onScanResultReceived(BluetoothDevice device, byte[] scanResult)
    {
        super.onScanResultReceived(device, scanResult);
    }

    // See com.pelvera.internal.BaseExternalScanningManager
    @Override
    public void onScanCompleted()
    {
        super.onScanCompleted();
    }

    @Override
    protected void onUpdate(List<UUID> xoneUUIDs)
    {
        if (mUUIDListener != null)
        {
            mUUIDListener.onUpdate(xoneUUIDs);
        }
    }

    public interface UUIDListener
    {
        void onUpdate(List<UUID> uuids);
    }
}
