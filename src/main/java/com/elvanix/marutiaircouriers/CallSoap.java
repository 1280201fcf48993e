/*
 * Sends one SOAP 1.1 request to the courier web service and returns the raw response text. The
 * method name forms the SOAP action and the request name forms the body element. Each name is
 * paired with the value at the same index and sent as a string property.
 */
package com.elvanix.marutiaircouriers;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CallSoap {
    public String callWebService(String [] names,String [] values,String methodName,String requestName)  {
        String resTxt = null;
        try{

            String NAMESPACE = "http://courier-service.example/";
            // The courier.service.url system property overrides the service address; without it,
            // the built-in address is used.
            String URL = System.getProperty("courier.service.url", "http://courier-service.example/macSWebService.asmx");
            String SOAP_ACTION = NAMESPACE+methodName;

            SoapObject request = new SoapObject(NAMESPACE, requestName);

            for(int i = 0, l = names.length; i < l; i++){
                PropertyInfo proper = new PropertyInfo();
                proper.setName(names[i]);
                proper.setValue(values[i]);
                proper.setType(String.class);
                request.addProperty(proper);
            }
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // Marks the envelope for a .NET service, which ksoap2 uses to decide how elements are
            // namespaced.
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);
            // Web Access to server
            final HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
            // With debug on, the transport keeps the reply in responseDump, which is returned as
            // the whole XML envelope rather than a parsed result.
            androidHttpTransport.debug = true;
            androidHttpTransport.call(SOAP_ACTION, envelope);
            resTxt = androidHttpTransport.responseDump;

        } catch (Exception e) {
            // A failed call gives null, which no answer is, so the caller's parse fails and it
            // shows its error.
            resTxt= null;
        }
        return resTxt;
    }
}
