package com.elvanix.marutiaircouriers;

/**
 * SAX handler for the responses that the screens read into DataModel.
 */
public class XmlParser extends XmlModelHandler<DataModel> {
    public XmlParser() {
        super(DataModel.class);
    }
}
