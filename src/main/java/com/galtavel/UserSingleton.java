/*
 * Holds app-wide session state in one lazily created instance: the backend base URL, the signed-in
 * user's details, the current bill and order, the chosen plan, and mobile recharge choices.
 * Screens write values through the setters, and later screens read them through getInstance; for
 * example, the order id stored here is what the payment receipt screen requests. Most fields start
 * as empty strings, the JSON fields as null and planId as 0, so readers see those values until
 * something is stored. The plan title and detail lists only grow through their setters, while the
 * circle name list is rebuilt on every read.
 */
package com.galtavel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSingleton {
    /**
     * Created on the first getInstance call and kept in a static field for the life of the
     * process.
     */
    private static UserSingleton single_instance = null;
    /**
     * Read from the galtavel.backend system property, else a built-in default. Request paths are
     * appended to it directly, so it needs a trailing slash.
     */
    private String curl = System.getProperty("galtavel.backend", "http://wallet.example/vpanel/main/");
    String uid = "", uname = "", uemail= "", uMobile = "", imgUrl ="", ustatus = "", otp = "";
    /**
     * Returned as is by getApiKey; nothing in this class changes it.
     */
    String apiKey = "YOUR_PAYMENT_API_KEY";
    /**
     * Both are null until set, so callers must check before use.
     */
    JSONObject objBill = null, jsonUser = null;
    String orderid = "", tmpUser = "";
    String pAmount ="", pDesc = "", pVal = "";
    String mLocation ="", mOperator = "", mobile = "", bllerId = "";
    int planId = 0;
    ArrayList<String> arrCircleName = new ArrayList<>();
    ArrayList<String> planTitle = new ArrayList<>();
    ArrayList<JSONArray> planDetail = new ArrayList<>();
    /**
     * Every later call returns the same object, so all screens share these fields and see each
     * other's writes.
     */
    public static UserSingleton getInstance() {
        if (single_instance == null)
            single_instance = new UserSingleton();
        return single_instance;
    }

    public String getCurl()
    {
        return curl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUname() {
        return uname;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getOtp() {
        return otp;
    }

    public String getApiKey()
    {
        return apiKey;
    }
    public void setObjBill(JSONObject objBill) {
        this.objBill = objBill;
    }
    public JSONObject getObjBill()
    {
        return objBill;
    }
    public void setOrderid(String orderid)
    {
        this.orderid = orderid;
    }
    public String getOrderid() {
        return orderid;
    }
    public void setJsonUser(JSONObject jsonUser) {
        this.jsonUser = jsonUser;
    }
    public JSONObject getJsonUser() {
        return jsonUser;
    }
    public void setTmpUser(String tmpUser) {
        this.tmpUser = tmpUser;
    }
    public String getTmpUser() {
        return tmpUser;
    }

    /**
     * Clears and refills the same list with 24 circle names on each call. A caller holding an
     * earlier result sees it reset, and any entries it added are lost.
     */
    public ArrayList<String> getArrCircleName() {
        arrCircleName.clear();
        arrCircleName.add("Andhra Pradesh");
        arrCircleName.add("Assam");
        arrCircleName.add("Bihar & Jharkhand");
        arrCircleName.add("Chennai");
        arrCircleName.add("Delhi");
        arrCircleName.add("Gujrat");
        arrCircleName.add("Haryana");
        arrCircleName.add("Himachal Pradesh");
        arrCircleName.add("J&K");
        arrCircleName.add("Karnataka");
        arrCircleName.add("Kerala");
        arrCircleName.add("Kolkata");
        arrCircleName.add("Madhya Pradesh");
        arrCircleName.add("Maharashtra");
        arrCircleName.add("Mumbai");
        arrCircleName.add("NorthEast");
        arrCircleName.add("Orissa");
        arrCircleName.add("Punjab");
        arrCircleName.add("Rajasthan");
        arrCircleName.add("Tamilnadu");
        arrCircleName.add("Uttar Pradesh (East)");
        arrCircleName.add("Uttar Pradesh (West)");
        arrCircleName.add("Uttaranchal");
        arrCircleName.add("WestBengal & AN Island");
        return arrCircleName;
    }
    public ArrayList<String> getPlanTitle() {
        return  planTitle;
    }
    /**
     * Appends to the list rather than replacing it, so calling it twice with the same title gives
     * a list of two entries.
     */
    public void setPlanTitle(String planTitle) {
        this.planTitle.add(planTitle);
    }

    public ArrayList<JSONArray> getPlanDetail() {
        return  planDetail;
    }
    /**
     * Also appends; index i of planDetail matches index i of planTitle only if callers add titles
     * and details in the same order.
     */
    public void setPlanDetail(JSONArray planDetail) {
        this.planDetail.add(planDetail);
    }

    public String getpAmount() {
        return  pAmount;
    }
    public void setpAmount(String pAmount) {
        this.pAmount = pAmount;
    }

    public String getpDesc() {
        return  pDesc;
    }
    public void setpDesc(String pDesc) {
        this.pDesc = pDesc;
    }

    public String getpVal() {
        return  pVal;
    }
    public void setpVal(String pVal) {
        this.pVal = pVal;
    }

    public int getPlanId() {
        return  planId;
    }
    /**
     * planId stays 0 until this is called.
     */
    public void setPlanId(int pId) {
        this.planId = pId;
    }

    public String getmLocation() {
        return  mLocation;
    }
    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }
    public String getmOperator() {
        return  mOperator;
    }
    public void setmOperator(String mOperator) {
        this.mOperator = mOperator;
    }
    public String getMobile() {
        return  mobile;
    }
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    public String getBllerId() {
        return  bllerId;
    }
    public void setBllerId(String bllerId) {
        this.bllerId = bllerId;
    }
    public String getUemail() {
        return  uemail;
    }
    public void setUemail(String uemail) {
        this.uemail = uemail;
    }
    public String getuMobile() {
        return  uMobile;
    }
    public void setuMobile(String uMobile) {
        this.uMobile = uMobile;
    }

    public String getUstatus() {
        return  ustatus;
    }
    /**
     * Stores the status string as given; no value is checked here.
     */
    public void setUstatus(String ustatus) {
        this.ustatus = ustatus;
    }

}
