// Stand-in for ksoap2-android's SoapFault: thrown when the server answers with a SOAP Fault.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public final String faultstring;

    public SoapFault(String faultstring) {
        super(faultstring);
        this.faultstring = faultstring;
    }
}
