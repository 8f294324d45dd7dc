// Part of the cluster-manager REST API stand-in (stubs/cm-server): writes the keytab that
// cm/retrieveKeytab hands out.
package com.wellerix.stubs.cmserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes keys in the keytab file format (version 0x502) that Kerberos libraries read: one entry
 * per principal, name type KRB5_NT_PRINCIPAL, key version 1.
 */
final class Keytabs {

    static final int AES256_CTS_HMAC_SHA1_96 = 18;
    private static final int NT_PRINCIPAL = 1;
    /**
     * Every entry gets this fixed key version in this stub, unlike a keytab exported from a KDC,
     * where each entry carries the principal's current key version number.
     */
    private static final int KEY_VERSION = 1;

    private Keytabs() {
    }

    /**
     * keys maps "primary/instance@REALM" to the key bytes of enctype
     * aes256-cts-hmac-sha1-96.
     */
    static byte[] write(Map<String, byte[]> keys, long timestampSeconds) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(0x0502);
            for (Map.Entry<String, byte[]> key : keys.entrySet()) {
                byte[] entry = entry(key.getKey(), key.getValue(), timestampSeconds);
                out.writeInt(entry.length);
                out.write(entry);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] entry(String principal, byte[] key, long timestampSeconds) throws IOException {
        int at = principal.lastIndexOf('@');
        if (at <= 0) {
            throw new IllegalArgumentException("Principal '" + principal + "' has no realm.");
        }
        String[] components = principal.substring(0, at).split("/");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(components.length);
        writeString(out, principal.substring(at + 1));
        for (String component : components) {
            writeString(out, component);
        }
        out.writeInt(NT_PRINCIPAL);
        out.writeInt((int) timestampSeconds);
        out.writeByte(KEY_VERSION);
        // This stub writes only this one enctype per principal, whereas a KDC export writes one
        // entry for each enctype the principal's keys have.
        out.writeShort(AES256_CTS_HMAC_SHA1_96);
        out.writeShort(key.length);
        out.write(key);
        out.writeInt(KEY_VERSION);
        return bytes.toByteArray();
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeShort(bytes.length);
        out.write(bytes);
    }
}
