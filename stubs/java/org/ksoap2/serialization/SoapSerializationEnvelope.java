// Stand-in for ksoap2 (not served here). dotNet is kept for CallSoap; this stand-in always writes
// the document/literal form that .NET services read.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }
}
