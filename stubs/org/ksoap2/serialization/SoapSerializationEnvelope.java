// Stand-in for ksoap2-android's SoapSerializationEnvelope: writes the .NET-style SOAP 1.1 request
// and holds the text of the answer's <MethodResult> element.
package org.ksoap2.serialization;

import java.util.Map;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The text of the answer's result element, "anyType{}" when it is empty, null when there is none. */
    public Object getResponse() {
        return bodyIn;
    }

    /**
     * Every non-null value goes out typed d:string, and the version is ignored, while ksoap2 types
     * values by their class and writes a SOAP 1.2 envelope for VER12.
     */
    public String toXml() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:i=\"").append(XSI).append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\" xmlns:v=\"").append(ENV).append("\">");
        sb.append("<v:Header /><v:Body>");
        sb.append('<').append(body.getName()).append(" xmlns=\"").append(body.getNamespace())
                .append("\" id=\"o0\" c:root=\"1\">");
        for (Map.Entry<String, Object> p : body.getProperties().entrySet()) {
            if (p.getValue() == null) {
                sb.append('<').append(p.getKey()).append(" i:null=\"true\" />");
            } else {
                sb.append('<').append(p.getKey()).append(" i:type=\"d:string\">")
                        .append(escape(String.valueOf(p.getValue())))
                        .append("</").append(p.getKey()).append('>');
            }
        }
        sb.append("</").append(body.getName()).append("></v:Body></v:Envelope>");
        return sb.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
