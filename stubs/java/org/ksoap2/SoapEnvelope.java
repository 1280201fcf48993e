// Stand-in for ksoap2 (not served by any registry here): a small SOAP 1.1 client holding only the
// members CallSoap calls. SoapEnvelope writes the request envelope around the body object.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final int version;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The whole request document, XML declaration included. */
    public String write() {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ENV + "\" xmlns:i=\"" + XSI
                + "\"><v:Header /><v:Body>" + bodyOut + "</v:Body></v:Envelope>";
    }
}
