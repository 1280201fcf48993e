/*
 * Holds tracking, address, centre, pincode, delivery-proof and signature values as plain get/set
 * pairs with no logic of its own. Strings start empty and flags start false, so a fresh instance
 * returns no nulls until a setter is passed null.
 */
package com.elvanix.marutiaircouriers;

public class DataModel {
    /**
     * The flags are Boolean objects, so a setter can store null, and unboxing that result into a
     * boolean throws NullPointerException.
     */
    private Boolean IsRecordFound=false;
    private Boolean isDrsFound=false;
    private Boolean isPodFound=false;
    private Boolean isSignFound=false;
    /**
     * Every string field starts as "" so that callers can call equals or split on a getter's
     * result without a null check, unless a setter was given null.
     */
    private String DocNo="";
    private String DocRefNo="";
    private String DocCenter="";
    private String DocStatus="";
    private String trackHeader="";
    private String  docTrackingData="";
    private String docDrsData="";
    private String docPod="";
    private String centerCity="";
    private String Fname="";
    private String add1="";
    private String add2="";
    private String area="";
    private String city="";
    private String ph="";
    private String signData="";
    private String centerList="";
    private String cntrType="";
    private String cntrArea="";
    private String cntrCity="";
    private String cntrState="";
    private String cntrDetail="";
    private String pincodeHeader="";
    private String pincodeTitle="";
    private String pincodeData="";
    private String delPrfMsg="";
    private String delPrfImg="";

    /**
     * The getters for the flags drop the "is" prefix: getRecordFound reads IsRecordFound, and
     * likewise for the DRS, POD and signature flags.
     */
    public Boolean getRecordFound() {return IsRecordFound;}
    public void setRecordFound(Boolean recordFound) {IsRecordFound = recordFound;}
    public Boolean getDrsFound() {return isDrsFound;}
    public void setDrsFound(Boolean drsFound) {isDrsFound = drsFound;}
    public Boolean getPodFound() {return isPodFound;}
    public void setPodFound(Boolean podFound) {isPodFound = podFound;}
    public String getDocNo() {return DocNo;}
    public void setDocNo(String docNo) {DocNo = docNo;}
    public String getDocRefNo() {return DocRefNo;}
    public void setDocRefNo(String docRefNo) {DocRefNo = docRefNo;}
    public String getDocCenter() { return DocCenter; }
    public void setDocCenter(String docCenter) { DocCenter = docCenter;  }
    public String getDocStatus() { return DocStatus;}
    public void setDocStatus(String docStatus) {DocStatus = docStatus;}
    public String getTrackHeader() {return trackHeader;}
    public void setTrackHeader(String trackHeader){this.trackHeader = trackHeader;}
    public String getDocTrackingData() {return docTrackingData;}
    /**
     * The setter's parameter name differs from the field, but the value goes straight into
     * docTrackingData.
     */
    public void setDocTrackingData(String docTracking) {   this.docTrackingData = docTracking;}
    public String getDocDrsData() {return docDrsData;}
    public void setDocDrsData(String docDrs) { this.docDrsData = docDrs; }
    public String getDocPod() {return docPod; }
    public void setDocPod(String docPod) { this.docPod = docPod; }
    public String getCenterCity() { return centerCity;  }
    public void setCenterCity(String centerCity) { this.centerCity = centerCity;}
    public String getFname() { return Fname;  }
    public void setFname(String fname) { Fname = fname;  }
    public String getAdd1() {  return add1;   }
    public void setAdd1(String add1) {  this.add1 = add1;  }
    public String getAdd2() {  return add2;  }
    public void setAdd2(String add2) { this.add2 = add2; }
    public String getArea() { return area;  }
    public void setArea(String area) { this.area = area; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getPh() { return ph;  }
    public void setPh(String ph) { this.ph = ph; }
    public String getCenterList() { return centerList; }
    public void setCenterList(String centerList) { this.centerList = centerList; }
    public String getCntrType() { return cntrType; }
    public void setCntrType(String cntrType) { this.cntrType = cntrType; }
    public String getCntrArea() { return cntrArea; }
    public void setCntrArea(String cntrArea) { this.cntrArea = cntrArea; }
    public String getCntrCity() { return cntrCity; }
    public void setCntrCity(String cntrCity) { this.cntrCity = cntrCity; }
    public String getCntrState() { return cntrState;  }
    public void setCntrState(String cntrState) {  this.cntrState = cntrState;  }
    public String getCntrDetail() {  return cntrDetail; }
    public void setCntrDetail(String cntrDetail) {  this.cntrDetail = cntrDetail;}
    public String getPincodeHeader() {  return pincodeHeader; }
    public void setPincodeHeader(String pincodeHeader) {  this.pincodeHeader = pincodeHeader;   }
    public String getPincodeTitle() {  return pincodeTitle; }
    public void setPincodeTitle(String pincodeTitle) {  this.pincodeTitle = pincodeTitle;}
    public String getPincodeData() {  return pincodeData;}
    public void setPincodeData(String pincodeData) {this.pincodeData = pincodeData; }
    public String getDelPrfMsg() {
        return delPrfMsg;
    }
    public void setDelPrfMsg(String delPrfMsg) { this.delPrfMsg = delPrfMsg;}
    public String getDelPrfImg() {
        return delPrfImg;
    }
    public void setDelPrfImg(String delPrfImg) {this.delPrfImg = delPrfImg; }

    /**
     * The signature flag and data pair sits apart from the other accessors, but it works in the
     * same way, reading and writing isSignFound and signData.
     */
    public Boolean getSignFound() { return isSignFound; }
    public void setSignFound(Boolean signFound) {  isSignFound = signFound; }
    public String getSignData() { return signData; }
    public void setSignData(String sign) { this.signData = sign;  }
}
