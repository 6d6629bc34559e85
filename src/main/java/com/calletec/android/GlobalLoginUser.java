package com.calletec.android;

import java.util.ArrayList;

/**
 * The signed-in user as the login service returns it. A user id of 0 means nobody is signed in;
 * in that case the extra text holds the login error message. Storing the user is left to
 * MyGlobalApp.setGlobalUser.
 */
public class GlobalLoginUser {
	/**
	 * 0 means signed out; test this before trusting the other fields, which stay null when the
	 * login fails.
	 */
	private int _userID;
	private String _name;
	private String _displayName;
	private String _email;
	private String _location;
	private String _logoImage;
	private String _loginToken;
	private String _loginType;
	private int _loginTypeId;
	private String _socialLoginID;
	private String _extra;
	private int _businessID;
	/**
	 * Parallel to _userImprintNameList: index i in each names the same business, so set or edit
	 * both together or the pairs go out of step.
	 */
	private ArrayList<String> _userImprintIDList;
	private ArrayList<String> _userImprintNameList;

	/**
	 * All fields keep Java defaults: user id 0 (signed out), null strings and lists.
	 */
	public GlobalLoginUser() {
		super();
	}
	public int getUserID() {
		return _userID;
	}
	/**
	 * Setting 0 marks the user as signed out; getExtra then carries the message to show.
	 */
	public void setUserID(int userID) {
		_userID = userID;
	}
	/**
	 * The user name, or the display name when the service sent no user name.
	 */
	public String getName() {
		return _name;
	}
	public void setName(String name) {
		_name = name;
	}
	public String getDisplayName() {
		return _displayName;
	}
	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}
	public String getEmail() {
		return _email;
	}
	public void setEmail(String email) {
		_email = email;
	}
	public void setLocation(String location) {
		_location = location;
	}
	public void setLogoImage(String logoImage) {
		_logoImage = logoImage;
	}
	public String getLoginToken() {
		return _loginToken;
	}
	public void setLoginToken(String loginToken) {
		_loginToken = loginToken;
	}
	public String getLoginType() {
		return _loginType;
	}
	public void setLoginType(String loginType) {
		_loginType = loginType;
	}
	public void setLoginTypeId(int loginTypeId) {
		_loginTypeId = loginTypeId;
	}
	public String getSocialLoginID() {
		return _socialLoginID;
	}
	public void setSocialLoginID(String socialLoginID) {
		_socialLoginID = socialLoginID;
	}
	/**
	 * A status text: "Login Success" or the error message to show.
	 */
	public String getExtra() {
		return _extra;
	}
	public void setExtra(String extra) {
		_extra = extra;
	}
	/**
	 * Above 0 when the user administers a business.
	 */
	public int getBusinessID() {
		return _businessID;
	}
	public void setBusinessID(int businessID) {
		_businessID = businessID;
	}
	/**
	 * Ids of the businesses the user administers, in step with getUserImprintNameList.
	 */
	public ArrayList<String> getUserImprintIDList() {
		// Returns the held list itself, not a copy; may be null, as the constructor leaves it
		// unset.
		return _userImprintIDList;
	}
	public void setUserImprintIDList(ArrayList<String> userImprintIDList) {
		_userImprintIDList = userImprintIDList;
	}
	/**
	 * Names of those businesses, reduced to letters and digits.
	 */
	public ArrayList<String> getUserImprintNameList() {
		return _userImprintNameList;
	}
	public void setUserImprintNameList(ArrayList<String> userImprintNameList) {
		_userImprintNameList = userImprintNameList;
	}
}
