/*
 * Holds the list and register strings that XmlParserBranchUser parses from a response, each with a
 * getter and setter. ClientInvoiceRegister reads the title, data and grand-total strings and
 * splits them into its table rows.
 */
package com.elvanix.marutiaircouriers;

public class DataModelBranchUser {
    /**
     * Fields start as "", so a register value the parser never sets splits to a single empty
     * element rather than throwing.
     */
    private String centers="";
    private String BrAccListResult="";
    private String BrProductListResult="";
    private String BrCargoPartyListResult="";
    private String RetrieveCargoPartyListResult="";
    private String RetrieveFranchiseePartyListResult="";
    private String RetrieveDeliveryBoyListResult="";
    /**
     * Read by ClientInvoiceRegister in three forms: the title as '|' cells, the data as '~'
     * records of '|' fields, and the grand total as '|' cells.
     */
    private String BrBookRegTitle="";
    private String BrBookRegData="";
    private String BrBoookRegGrandTotal="";
    private String BrBoookRegSubTotal="";
    private String RetrieveMobileUserListResult="";

    public String getCenters() {
        return centers;
    }

    public void setCenters(String centers) {
        this.centers = centers;
    }

    /**
     * Reads the same field as getBrAccListResult, so both names always return the same value.
     */
    public String getRetrievePartyListResult() {
        return BrAccListResult;
    }

    /**
     * Writes BrAccListResult, the same field that setBrAccListResult writes; whichever setter runs
     * last wins.
     */
    public void setRetrievePartyListResult(String retrievePartyListResult) {
        BrAccListResult = retrievePartyListResult;
    }

    public String getBrProductListResult() {
        return BrProductListResult;
    }

    public void setBrProductListResult(String brProductListResult) {
        BrProductListResult = brProductListResult;
    }

    public String getBrBookRegTitle() {
        return BrBookRegTitle;
    }

    public void setBrBookRegTitle(String brBookRegTitle) {
        BrBookRegTitle = brBookRegTitle;
    }

    public String getBrBookRegData() {
        return BrBookRegData;
    }

    public void setBrBookRegData(String brBookRegData) {
        BrBookRegData = brBookRegData;
    }

    public String getBrBoookRegGrandTotal() {
        return BrBoookRegGrandTotal;
    }

    public void setBrBoookRegGrandTotal(String brBoookRegGrandTotal) {
        BrBoookRegGrandTotal = brBoookRegGrandTotal;
    }

    public String getBrCargoPartyListResult() {
        return BrCargoPartyListResult;
    }

    public void setBrCargoPartyListResult(String brCargoPartyListResult) {
        BrCargoPartyListResult = brCargoPartyListResult;
    }

    public String getRetrieveCargoPartyListResult() {
        return RetrieveCargoPartyListResult;
    }

    public void setRetrieveCargoPartyListResult(String retrieveCargoPartyListResult) {
        RetrieveCargoPartyListResult = retrieveCargoPartyListResult;
    }

    public String getRetrieveFranchiseePartyListResult() {
        return RetrieveFranchiseePartyListResult;
    }

    public void setRetrieveFranchiseePartyListResult(String retrieveFranchiseePartyListResult) {
        RetrieveFranchiseePartyListResult = retrieveFranchiseePartyListResult;
    }

    public String getRetrieveDeliveryBoyListResult() {
        return RetrieveDeliveryBoyListResult;
    }

    public void setRetrieveDeliveryBoyListResult(String retrieveDeliveryBoyListResult) {
        RetrieveDeliveryBoyListResult = retrieveDeliveryBoyListResult;
    }

    public String getBrAccListResult() {
        return BrAccListResult;
    }

    /**
     * Another name for setting BrAccListResult, shared with setRetrievePartyListResult.
     */
    public void setBrAccListResult(String brAccListResult) {
        BrAccListResult = brAccListResult;
    }

    public String getRetrieveMobileUserListResult() {
        return RetrieveMobileUserListResult;
    }

    public void setRetrieveMobileUserListResult(String retrieveMobileUserListResult) {
        RetrieveMobileUserListResult = retrieveMobileUserListResult;
    }

    public String getBrBoookRegSubTotal() {
        return BrBoookRegSubTotal;
    }

    /**
     * Holds the register sub-total string, which ClientInvoiceRegister does not read.
     */
    public void setBrBoookRegSubTotal(String brBoookRegSubTotal) {  BrBoookRegSubTotal = brBoookRegSubTotal;  }
}
