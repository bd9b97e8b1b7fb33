/*
 * Holds one service's name, cost, approval state, message and account figures, parsed from a
 * server JSON object in the constructor, with an optional nested "sms" object filling the sms
 * fields.
 */
package ru.zendavex.data;

import org.json.JSONObject;

public class LPService {
	
	public String name = "";
	public int cost = 0;
	public int approve = -1;
	public String msg = "";
	public int balance = 0;
	public int bonus = 0;
	public int karma = 0;
    
    //заполняются из необязательного объекта "sms"
    public String smsPhoneNumber = "";
    public String smsMsg = "";
    public String smsCost = "";
    public String smsDesc = "";
	
	
	/**
	 * The org.json opt methods return "" or 0 for missing keys, so an initial value such as
	 * approve = -1 becomes 0 when "approve" is absent. The sms fields keep "" when there is no
	 * "sms" object.
	 */
	public LPService(JSONObject jsobj){
		name = jsobj.optString("serv");
		cost = jsobj.optInt("cost");
		approve = jsobj.optInt("approve");
		msg = jsobj.optString("msg");
		balance = jsobj.optInt("balance");
		bonus = jsobj.optInt("bonus");
		karma = jsobj.optInt("karma");
        
        JSONObject smsObj = jsobj.optJSONObject("sms");
        if(smsObj != null){
            smsPhoneNumber = smsObj.optString("phone");
            smsMsg = smsObj.optString("msg");
            smsCost = smsObj.optString("cost");
            smsDesc = smsObj.optString("desc");
        }
	}
}
