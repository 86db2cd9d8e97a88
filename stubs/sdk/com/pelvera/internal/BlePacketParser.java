package com.pelvera.internal;

import android.util.Pair;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Stands in for the location-tips SDK's BlePacketParser (served by no registry): reads an
 * iBeacon advertisement (Apple manufacturer data 0x004C, type 0x02, length 0x15) from a BLE scan
 * record; a beacon of the configured proximity UUID gives its identity and transmit power.
 */
final class BlePacketParser {
    private final UUID mProximityUuid;

    BlePacketParser(UUID proximityUuid) {
        mProximityUuid = proximityUuid;
    }

    /** The beacon and its telemetry, or null when the record holds no iBeacon of this UUID. */
    Pair<Beacon, BeaconTelemetry> parseBlePacket(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int i = 0;
        while (i + 1 < scanRecord.length) {
            int length = scanRecord[i] & 0xFF;
            if (length == 0 || i + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[i + 1] & 0xFF;
            if (type == 0xFF && length >= 26
                    && (scanRecord[i + 2] & 0xFF) == 0x4C && scanRecord[i + 3] == 0x00
                    && scanRecord[i + 4] == 0x02 && scanRecord[i + 5] == 0x15) {
                ByteBuffer data = ByteBuffer.wrap(scanRecord, i + 6, 21);
                UUID uuid = new UUID(data.getLong(), data.getLong());
                int major = data.getShort() & 0xFFFF;
                int minor = data.getShort() & 0xFFFF;
                int txPower = data.get();
                if (uuid.equals(mProximityUuid)) {
                    return new Pair<>(new Beacon(uuid, major, minor), new BeaconTelemetry(txPower));
                }
            }
            i += length + 1;
        }
        return null;
    }
}
