/*
 * Feeds hand-written SOAP responses through the app's XmlParser and XmlParserBranchUser with a
 * plain SAX reader, then checks the models they build. parse wraps each body in a SOAP 1.1
 * envelope and returns the handler it was given, so a test can read its list straight away.
 */
package com.elvanix.marutiaircouriers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/** The wire contract that every screen's parse rests on, read as the screens read it. */
public class XmlParserTest {
    static <H extends DefaultHandler> H parse(H handler, String body) throws Exception {
        // The factory is left not namespace-aware, its default, so handlers get raw qualified
        // names such as m:BrProductListResult, which the prefixed test relies on.
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>")));
        return handler;
    }

    @Test
    public void oneModelPerResponseWithLongAndEscapedTextWhole() throws Exception {
        // Long enough that the SAX parser may hand the text over in several characters callbacks;
        // equality below needs them joined.
        String image = "A".repeat(50000);
        XmlParser parser = parse(new XmlParser(), "<RetrieveDeliveryProofResponse xmlns=\"http://courier-service.example/\">"
                + "<RetrieveDeliveryProofResult><DelPrfImg>" + image + "</DelPrfImg><DelPrfMsg>a&amp;b|c</DelPrfMsg>"
                + "<PodFound>true</PodFound><Unknown>x</Unknown></RetrieveDeliveryProofResult></RetrieveDeliveryProofResponse>");
        // The unknown element and the escaped ampersand must not add a second model.
        assertEquals(1, parser.list.size());
        DataModel d = parser.list.get(0);
        assertEquals(image, d.getDelPrfImg());
        assertEquals("a&b|c", d.getDelPrfMsg());
        assertTrue(d.getPodFound());
        // SignFound was never sent and reads false; Area, also absent, reads as an empty string
        // rather than null.
        assertEquals(false, d.getSignFound());
        assertEquals("", d.getArea());
    }

    @Test
    public void prefixedNamesAndAResultNamedLikeItsPropertyAreRead() throws Exception {
        XmlParserBranchUser parser = parse(new XmlParserBranchUser(), "<m:BrProductListResponse xmlns:m=\"http://courier-service.example/\">"
                + "<m:BrProductListResult><m:BrProductListResult>Select One|AIR</m:BrProductListResult></m:BrProductListResult>"
                + "</m:BrProductListResponse>");
        assertEquals(1, parser.list.size());
        // The outer result and the inner property share a name, yet the value lands once in the
        // property.
        assertEquals("Select One|AIR", parser.list.get(0).getBrProductListResult());
    }
}
