// Stand-in for kobjects' org.kobjects.base64.Base64 (no registry here serves it): handed on to java.util.Base64.
package org.kobjects.base64;

public class Base64 {
    public static byte[] decode(String string) {
        return java.util.Base64.getMimeDecoder().decode(string);
    }
}
