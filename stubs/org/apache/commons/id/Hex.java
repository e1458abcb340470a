// Stand-in for commons-id's Hex (no registry here serves commons-id): handed on to commons-codec.
package org.apache.commons.id;

public class Hex {
    public static char[] encodeHex(byte[] data) {
        return org.apache.commons.codec.binary.Hex.encodeHex(data);
    }
}
