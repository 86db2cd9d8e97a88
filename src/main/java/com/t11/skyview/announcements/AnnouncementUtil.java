/*
 * Provides the helpers behind announcements. It decides whether an announcement targets this app
 * by checking a fixed app version against a host's bounds, and it resolves where announcement
 * images are kept. It loads an RSA public key from a bundled X.509 certificate and checks
 * SHA1withRSA signatures over a stream. The key that loadPublicKey returns is the one
 * verifySignature expects, and every member is static.
 */
package com.t11.skyview.announcements;

import android.content.Context;
import android.util.Log;

import com.t11.skyview.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collections;

import support.Version;

public final class AnnouncementUtil {

    /**
     * Walks the hosts until it finds the one whose appId matches this app, then accepts when the
     * app version lies inside that host's inclusive bounds; a null bound is treated as open. For
     * example, min 3.0.0 and max 3.8.0 accept 3.8.0, since only a strictly greater or lesser
     * comparison rejects. No matching host, or an empty list, gives false.
     */
    public static boolean isApplicableToApp(final Announcement announcement) {
        for (final AnnouncementHost host : Collections.unmodifiableList(announcement.hosts)) {
            if (host.appId.equals("com.t11.skyview")) {
                final Version appVersion;
                try {
                    // The version is a constant, but a parse failure still rejects the
                    // announcement instead of throwing to the caller.
                    appVersion = new Version("3.8.0");
                } catch (IllegalArgumentException e) {
                    Log.e("AnnouncementUtil", "Could not parse app version: " + e.getMessage());
                    return false;
                }

                // Only the first host entry for this app is checked
                final Version minVersion = host.minVersion;
                if (minVersion != null && appVersion.compareTo(minVersion) < 0)
                    return false;
                final Version maxVersion = host.maxVersion;
                if (maxVersion != null && appVersion.compareTo(maxVersion) > 0)
                    return false;

                return true;
            }
        }

        return false;
    }

    /**
     * Context.getDir creates the private announcementImages directory if needed, but the returned
     * image file itself is not created or checked.
     */
    public static File getAnnouncementImageFile(final Context context, final String imageFileName) {
        final File announcementImagesDir = context.getDir("announcementImages", Context.MODE_PRIVATE);
        return new File(announcementImagesDir, imageFileName);
    }

    /**
     * Reads the whole raw certificate resource into memory in 4000-byte chunks, then parses it as
     * X.509 and returns its public key; a resource that is not a valid certificate raises
     * CertificateException.
     */
    public static PublicKey loadPublicKey(final Context context) throws IOException, CertificateException {
        final InputStream inputCert = context.getResources().openRawResource(R.raw.rsa_public_key_announcements);
        final byte[] buffer = new byte[4000];
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        int readBytes;
        try {
            while ((readBytes = inputCert.read(buffer)) != -1) {
                output.write(buffer, 0, readBytes);
            }
        } finally {
            // Closing in finally releases the resource stream even when a read throws.
            inputCert.close();
        }
        final byte[] cert = output.toByteArray();
        return CertificateFactory.getInstance("X509").generateCertificate(new ByteArrayInputStream(cert)).getPublicKey();
    }

    /**
     * Returns at most the first 128 bytes, because the loop stops once totalRead reaches the
     * buffer length; for example, reads of 100 and then 28 bytes end the loop. An empty stream
     * gives an empty array, and the input is left open for the caller.
     */
    public static byte[] readInputStreamBytes(InputStream input) throws IOException {
        final ByteArrayOutputStream output;
        output = new ByteArrayOutputStream();
        final byte[] buffer;
        buffer = new byte[128];
        int totalRead = 0;
        int read;
        while (totalRead < buffer.length && (read = input.read(buffer, 0, buffer.length - totalRead)) != -1) {
            totalRead += read;
            output.write(buffer, 0, read);
        }
        output.close();
        return output.toByteArray();
    }

    /**
     * Feeds the entire stream through a SHA1withRSA verifier in 1024-byte chunks and returns
     * whether the signature matches the data under the given key.
     */
    public static boolean verifySignature(final InputStream data, final byte[] signature, final PublicKey key) throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        final Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify(key);

        final BufferedInputStream bdata = new BufferedInputStream(data);
        final byte[] buffer = new byte[1024];
        int len;
        while ((len = bdata.read(buffer)) != -1) {
            sig.update(buffer, 0, len);
        }
        // Closing the buffered wrapper also closes the caller's stream, so data cannot be read
        // again afterwards; if a read throws, this line is skipped.
        bdata.close();

        return sig.verify(signature);
    }
}
