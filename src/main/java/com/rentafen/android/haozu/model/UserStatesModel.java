/*
 * Holds user settings such as login details and flags as a string map, loaded from shared
 * preferences under this class's name. Setters change only the in-memory map; localizeUserStates
 * must be called to write it back, or the changes are lost once a new instance loads the stored
 * map.
 */
package com.rentafen.android.haozu.model;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;

import java.util.HashMap;

public class UserStatesModel {
	
	private final String KEY_CLASS_NAME = UserStatesModel.class.getName();
	public static final String USER_STATE_USERNAME = "username"; 
	public static final String USER_STATE_PASSWORD = "password"; 
	public static final String USER_STATE_IS_FAVORITE_CHANGE = "isFavoriteChange";
	public static final String USER_STATE_UID = "USER_STATE_UID";
	public static final String USER_STATE_TOKEN = "USER_STATE_TOKEN";
	public static final String USER_PHONE = "USER_PHONE";
	public static final String USER_EMAIL = "USER_EMAIL";
	private HashMap<String, String> _mapUserStates = new HashMap<String, String>();  
	private SharedPreferencesUtil sharedPreferencesUtil;
	
	public UserStatesModel(){
		sharedPreferencesUtil = RentafenApp.getInstance().sharedPreferencesUtil;
		_mapUserStates = sharedPreferencesUtil.getHashMapByKey(KEY_CLASS_NAME);
	}
	
	public void localizeUserStates(){
		sharedPreferencesUtil.saveHashMap(KEY_CLASS_NAME, _mapUserStates);
	}
	
	public void setUserState(String key, String value){
		_mapUserStates.put(key, value);
	}
	
	/**
	 * Stores the Boolean as its text, true or false, which getUserStateBoolean reads back; a null
	 * value throws on toString.
	 */
	public void setUserState(String key, Boolean value){
		setUserState(key, value.toString());
	}
	
	public String getUserState(String key){
		return _mapUserStates.get(key);
	}
	
	public Boolean getUserStateBoolean(String key){
		String sValue = getUserState(key);
		
		// Tri-state read: exactly true or false gives that Boolean, any other text or a missing
		// key gives null.
		return "true".equals(sValue)? Boolean.TRUE : "false".equals(sValue)? Boolean.FALSE : null;
	}
	
}
