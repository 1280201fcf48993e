/*
 * Holds user and registration details as plain strings with getters and setters, kept on the
 * Application subclass. No setter checks its value, so each field stays null until some caller
 * sets it, and nothing here saves them beyond the process.
 */
package com.elvanix.marutiaircouriers;

import android.app.Application;

public class GlobalData extends Application {

    /**
     * Every field is an unvalidated String, including dates, ids and the login password; callers
     * must parse or check formats themselves.
     */
    private String userStatus,userMsg,
            entryId,
    regCode,userName,mobileNo,loginPassword,
    designation,accountId,accessPattern,
    alertDate,endDate,regID,srNo,fLocation,compName,userRegFrom;

    /**
     * Getter and setter pairs only read and assign; a later set simply replaces the earlier value.
     */
    public String getUserStatus() { return userStatus; }
    public void setUserStatus(String userStatus) { this.userStatus = userStatus; }

    public String getUserMsg() { return userMsg; }
    public void setUserMsg(String userMsg) { this.userMsg = userMsg; }

    public String getEntryId() { return entryId; }
    public void setEntryId(String entryId) { this.entryId = entryId; }

    public String getRegCode() { return regCode; }
    public void setRegCode(String regCode) { this.regCode = regCode; }

    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }

    public String getMobileNo() { return mobileNo; }
    public void setMobileNo(String mobileNo) { this.mobileNo = mobileNo; }

    public String getLoginPassword() { return loginPassword; }
    public void setLoginPassword(String loginPassword) { this.loginPassword = loginPassword; }

    public String getDesignation() { return designation; }
    public void setDesignation(String designation) { this.designation = designation; }

    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }

    public String getAccessPattern() { return accessPattern; }
    public void setAccessPattern(String accessPattern) { this.accessPattern = accessPattern; }

    public String getAlertDate() { return alertDate; }
    public void setAlertDate(String alertDate) { this.alertDate = alertDate; }

    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }

    public String getRegID() { return regID; }
    public void setRegID(String regID) { this.regID = regID; }

    public String getSrNo() { return srNo; }
    public void setSrNo(String srNo) { this.srNo = srNo; }

    public String getfLocation() { return fLocation; }
    public void setfLocation(String fLocation) { this.fLocation = fLocation; }

    public String getCompName() { return compName; }
    public void setCompName(String compName) { this.compName = compName; }

    public String getUserRegFrom() { return userRegFrom; }
    public void setUserRegFrom(String userRegFrom) { this.userRegFrom = userRegFrom; }

}//Class End here
