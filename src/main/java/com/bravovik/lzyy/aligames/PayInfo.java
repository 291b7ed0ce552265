package com.bravovik.lzyy.aligames;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Serializable;

/**
 * Holds the payment fields decoded from the JSON that the game page sends for a pay request.
 */
public class PayInfo implements Serializable {

	private static final long serialVersionUID = 2360060897943883441L;

	public String cpOrderId;
	
	public String amount;
	
	public String notifyUrl;
	
	public String accountId;
	
	public String sign;
	
	public String signType;
	
	public static PayInfo parse(String info) {
		
		// Gson fills each public field from the JSON key with the same name. Keys the JSON does
		// not contain leave that field null.
		Gson gson = new GsonBuilder().create();
		
		return gson.fromJson(info, PayInfo.class);
	}
}
