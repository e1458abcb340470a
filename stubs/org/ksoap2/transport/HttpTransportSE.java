// Stand-in for ksoap2-android's HttpTransportSE: POSTs the envelope with HttpURLConnection (so the JVM's
// proxy settings apply) and parses the answer into the envelope.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
    private static final Pattern FAULT = Pattern.compile("<(?:\\w+:)?Fault\\b.*?<faultstring>(.*?)</faultstring>", Pattern.DOTALL);
    private static final Pattern RESULT = Pattern.compile(
            "<(?:\\w+:)?(\\w+Result)\\b[^>]*?(?:/>|>(.*?)</(?:\\w+:)?\\1>)", Pattern.DOTALL);

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * ksoap2 parses the reply with an XML parser into objects. Here, regular expressions take only
     * the fault string, or the text of the first element whose name ends in Result, so a fault
     * carries no code or detail and a result reaches the caller only as text.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        connection.setRequestProperty("SOAPAction", soapAction);
        connection.setFixedLengthStreamingMode(request.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request);
        }
        int status = connection.getResponseCode();
        InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
        String answer = in == null ? "" : read(in);
        connection.disconnect();
        Matcher fault = FAULT.matcher(answer);
        if (fault.find()) {
            throw new SoapFault(unescape(fault.group(1)));
        }
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        Matcher result = RESULT.matcher(answer);
        if (!result.find()) {
            envelope.bodyIn = null;
        } else if (result.group(2) == null || result.group(2).isEmpty()) {
            envelope.bodyIn = "anyType{}";
        } else {
            envelope.bodyIn = unescape(result.group(2));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString(StandardCharsets.UTF_8.name());
    }

    private static String unescape(String s) {
        Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int code = Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16);
            m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(code))));
        }
        m.appendTail(sb);
        return sb.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
