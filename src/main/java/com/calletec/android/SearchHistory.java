/*
 * Plain holder for one search record: keyword, city, post time as text, and user id. The
 * no-argument constructor leaves the strings null and the id at 0; the keyword is read and written
 * through getWord and setWord.
 */
package com.calletec.android;

public class SearchHistory {
	private String _keyword;
	private String _city;
	private String _postTime;
	private int _userID;
	
	public SearchHistory(){}
	
	public SearchHistory(String keyword, String city, String postTime, int userID)
	{
		_keyword = keyword;
		_city = city;
		_postTime = postTime;
		_userID = userID;
	}
	
	public String getWord()
	{
		return _keyword;
	}
	
	public void setWord(String keyword)
	{
		_keyword = keyword;
	}
	
	public void setCity(String city)
	{
		_city = city;
	}
	
	public String getCity()
	{
		return _city;
	}
	
	public String getPostTime()
	{
		return _postTime;
	}
	
	public void sePosttTime(String postingTime)
	{
		_postTime = postingTime;
	}
	
	public int getUserID()
	{
		return _userID;
	}
	
	public void setUserID(int userID)
	{
		_userID = userID;
	}

}
