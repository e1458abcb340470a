// Stand-in for javabase64's it.sauronsoftware.base64.Base64 (no registry here serves it):
// Base64 of the UTF-8 bytes of a String, handed on to java.util.Base64.
package it.sauronsoftware.base64;

import java.nio.charset.StandardCharsets;

public class Base64 {
    public static String encode(String string) {
        return java.util.Base64.getEncoder().encodeToString(string.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String string) {
        return new String(java.util.Base64.getMimeDecoder().decode(string), StandardCharsets.UTF_8);
    }
}
