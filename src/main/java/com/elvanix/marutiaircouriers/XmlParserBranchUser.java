package com.elvanix.marutiaircouriers;

/**
 * SAX handler for the branch lists and registers that the screens read into DataModelBranchUser.
 */
public class XmlParserBranchUser extends XmlModelHandler<DataModelBranchUser> {
    public XmlParserBranchUser() {
        super(DataModelBranchUser.class);
    }
}
