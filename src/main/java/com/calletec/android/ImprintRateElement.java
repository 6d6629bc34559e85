/*
 * Holds one review record: its text, numeric rate, reviewer, business, social IDs, owner reply,
 * flags, vote counts and IDs, with a getter and setter for each. toBundle writes the fields under
 * fixed string keys. The static fromBundle reads those same keys back and passes the values, in
 * parameter order, to the full constructor, so an element can travel inside an Android Bundle. The
 * two methods are tied only by the key strings, so a key renamed in one and not the other reads
 * back as the Bundle default. The owner image URL is reached only through its own setter and
 * getter.
 */
package com.calletec.android;

import android.os.Bundle;

public class ImprintRateElement
{
	private String _text;
	/**
	 * Rate value. Only the no-argument constructor sets it to NaN, so an unset rate can be told
	 * apart from a real 0.0 rate.
	 */
	private double _value;
	private String _submitdate;
	private String _reviewer;
	private String _summary;
	private String _city;
	private String _businessName;
	private String _businessPhone;
	private String _profileImageURL;
	private boolean _isApproved;
	private String _facebookUserID;
	private String _googleUserID;
	private String _twitterUserID;
	private String _ownerResponseDate;
	private String _ownerResponseText;
	private String _ownerResponseEmail;
	private String _ownerImageURL;
	private boolean _isAdvertiser;
	private boolean _isTopReview;
	private boolean _isPromoted;
	private int _reviewID;
	private int _thumbUps;
	private int _thumbDowns;
	private int _stateID;

	/**
	 * Leaves every string null, every int 0 and every flag false, but sets the rate to NaN so it
	 * does not look like a real score of 0.0. ImprintRateElementList builds elements this way and
	 * then fills them through the setters.
	 */
	public ImprintRateElement()
	{
		_value = Double.NaN;
	}

	/**
	 * Stores each argument as given, with no checks, so null strings stay null. The parameter
	 * order differs from the field order: reviewid and stateid come right after profileImageURL,
	 * and the vote counts come last. fromBundle relies on that exact order. There is no owner
	 * image URL parameter, so that field stays null.
	 */
	public ImprintRateElement(String text, double value, String submitdate,
								String reviewer, String summary, String cityname, String businessname, String businessPhoneHash,
								String profileImageURL,
								int reviewid, int stateid, boolean isApproved, String facebookid, String googleid, String twitter,
								String ownerResponseDate,
								String ownerResponseText, String ownerResponseEmail,
								boolean isAdvertiser, boolean isTopReview, boolean isPromoted,
								int thumbUps, int thumbDowns)
	{
		this._text = text;
		this._value = value;
		this._submitdate = submitdate;
		this._reviewer = reviewer;
		this._summary = summary;
		this._city = cityname;
		this._businessName = businessname;
		this._businessPhone = businessPhoneHash;
		this._profileImageURL = profileImageURL;
		this._isApproved = isApproved;
		this._facebookUserID = facebookid;
		this._googleUserID = googleid;
		this._twitterUserID = twitter;
		this._ownerResponseDate = ownerResponseDate;
		this._ownerResponseText = ownerResponseText;
		this._ownerResponseEmail = ownerResponseEmail;
		this._isAdvertiser = isAdvertiser;
		this._isTopReview = isTopReview;
		this._isPromoted = isPromoted;
		this._reviewID = reviewid;
		this._thumbUps = thumbUps;
		this._thumbDowns = thumbDowns;
		this._stateID = stateid;
	}

	public String getText()
	{
		return _text;
	}

	public void setText(String text)
	{
		this._text = text;
	}

	/**
	 * Returns the field named _value. It is NaN for an element made by the no-argument constructor
	 * and never given a rate.
	 */
	public double getRate()
	{
		return _value;
	}

	public void setRate(double value)
	{
		this._value = value;
	}

	public String getSubmitDate()
	{
		return _submitdate;
	}

	public void setSubmitDate(String submitdate)
	{
		this._submitdate = submitdate;
	}

	public void setReviewer(String _reviewer)
	{
		this._reviewer = _reviewer;
	}

	public String getReviewer()
	{
		return _reviewer;
	}

	public void setSummary(String _summary)
	{
		this._summary = _summary;
	}

	public String getSummary()
	{
		return _summary;
	}

	public String getCity()
	{
		return _city;
	}

	public void setCity(String _city)
	{
		this._city = _city;
	}

	public String getBusinessName()
	{
		return _businessName;
	}

	public void setBusinessName(String _businessName)
	{
		this._businessName = _businessName;
	}

	/**
	 * Returns whatever was stored through setPhone or the constructor's businessPhoneHash
	 * argument, with no conversion.
	 */
	public String getPhone()
	{
		return _businessPhone;
	}

	public void setPhone(String businessPhone)
	{
		this._businessPhone = businessPhone;
	}

	public int getReviewID()
	{
		return _reviewID;
	}

	public int getStateID()
	{
		return _stateID;
	}

	public boolean isApproved()
	{
		return _isApproved;
	}

	public void setApproved(boolean isApproved)
	{
		this._isApproved = isApproved;
	}

	public void setStateID(int stateID)
	{
		this._stateID = stateID;
	}

	public void setReviewID(int reviewID)
	{
		this._reviewID = reviewID;
	}

	public String getProfileImageURL()
	{
		return _profileImageURL;
	}

	public void setProfileImageURL(String _profileImageURL)
	{
		this._profileImageURL = _profileImageURL;
	}

	public String getFacebookUserID()
	{
		return _facebookUserID;
	}

	public void setFacebookUserID(String _facebookUserID)
	{
		this._facebookUserID = _facebookUserID;
	}

	public String getGoogleUserID()
	{
		return _googleUserID;
	}

	public void setGoogleUserID(String _googleUserID)
	{
		this._googleUserID = _googleUserID;
	}

	public String getTwitterUserID()
	{
		return _twitterUserID;
	}

	public void setTwitterUserID(String _twitterUserID)
	{
		this._twitterUserID = _twitterUserID;
	}

	public String getOwnerResponseDate()
	{
		return _ownerResponseDate;
	}

	public void setOwnerResponseDate(String _ownerResponseDate)
	{
		this._ownerResponseDate = _ownerResponseDate;
	}

	public String getOwnerResponseText()
	{
		return _ownerResponseText;
	}

	public void setOwnerResponseText(String _ownerResponseText)
	{
		this._ownerResponseText = _ownerResponseText;
	}

	public String getOwnerResponseEmail()
	{
		return _ownerResponseEmail;
	}

	public void setOwnerResponseEmail(String _ownerResponseEmail)
	{
		this._ownerResponseEmail = _ownerResponseEmail;
	}

	/**
	 * Neither constructor nor toBundle or fromBundle touches this field, so it is null unless
	 * setOwnerImageURL was called.
	 */
	public String getOwnerImageURL()
	{
		return _ownerImageURL;
	}

	public void setOwnerImageURL(String _ownerImageURL)
	{
		this._ownerImageURL = _ownerImageURL;
	}

	public boolean isAdvertiser()
	{
		return _isAdvertiser;
	}

	public void setAdvertiser(boolean _isAdvertiser)
	{
		this._isAdvertiser = _isAdvertiser;
	}

	public boolean isTopReview()
	{
		return _isTopReview;
	}

	public void setTopReview(boolean _isTopReview)
	{
		this._isTopReview = _isTopReview;
	}

	public boolean isPromoted()
	{
		return _isPromoted;
	}

	public void setPromoted(boolean _isPromoted)
	{
		this._isPromoted = _isPromoted;
	}

	public int getThumbUps()
	{
		return _thumbUps;
	}

	public void setThumbUps(int _thumbUps)
	{
		this._thumbUps = _thumbUps;
	}

	public int getThumbDowns()
	{
		return _thumbDowns;
	}

	public void setThumbDowns(int _thumbDowns)
	{
		this._thumbDowns = _thumbDowns;
	}

	/**
	 * Builds a new Bundle with each value under an imprintRateElement-prefixed key. putDouble
	 * keeps a NaN rate as NaN. Every key here must match the one fromBundle reads, or that field
	 * comes back as the Bundle default.
	 */
	public Bundle toBundle()
	{
		Bundle b = new Bundle();
		b.putString("imprintRateElementReviewText", _text);
		b.putDouble("imprintRateElementRateValue", _value);
		b.putString("imprintRateElementReviewDate", _submitdate);
		b.putString("imprintRateElementReviewer", _reviewer);
		b.putString("imprintRateElementSummary", _summary);
		b.putString("imprintRateElementCity", _city);
		b.putString("imprintRateElementBusinessname", _businessName);
		b.putString("imprintRateElementPhoneHash", _businessPhone);
		b.putString("imprintRateElementProfileImage", _profileImageURL);
		b.putInt("imprintRateElementReviewID", _reviewID);
		b.putInt("imprintRateElementStateID", _stateID);
		b.putBoolean("imprintRateElementIsApproved", _isApproved);
		b.putString("imprintRateElementFacebookID", _facebookUserID);
		b.putString("imprintRateElementGoogleID", _googleUserID);
		b.putString("imprintRateElementTwitter", _twitterUserID);
		b.putString("imprintRateElementResponseDate", _ownerResponseDate);
		b.putString("imprintRateElementResponseText", _ownerResponseText);
		b.putString("imprintRateElementResponseEmail", _ownerResponseEmail);
		b.putBoolean("imprintRateElementIsAdvertiser", _isAdvertiser);
		b.putBoolean("imprintRateElementIsTopReview", _isTopReview);
		b.putBoolean("imprintRateElementIsPromoted", _isPromoted);
		b.putInt("imprintRateElementThumbUps", _thumbUps);
		b.putInt("imprintRateElementThumbDowns", _thumbDowns);
		return b;
	}

	/**
	 * Reads the keys written by toBundle and hands the values to the full constructor. A missing
	 * key yields the Bundle default: null for strings, 0 for ints, false for flags and 0.0 for the
	 * rate. An absent rate therefore reads back as 0.0, not NaN. A null b throws
	 * NullPointerException at the first getString.
	 */
	public static ImprintRateElement fromBundle(Bundle b)
	{
		String text = b.getString("imprintRateElementReviewText");
		double value = b.getDouble("imprintRateElementRateValue");
		String submitdate = b.getString("imprintRateElementReviewDate");
		String reviewer = b.getString("imprintRateElementReviewer");
		String summary = b.getString("imprintRateElementSummary");
		String cityname = b.getString("imprintRateElementCity");
		String businessname = b.getString("imprintRateElementBusinessname");
		String businessPhoneHash = b.getString("imprintRateElementPhoneHash");
		String profileImageURL = b.getString("imprintRateElementProfileImage");
		int reviewid = b.getInt("imprintRateElementReviewID");
		int stateid = b.getInt("imprintRateElementStateID");
		boolean isApproved = b.getBoolean("imprintRateElementIsApproved");
		String facebookid = b.getString("imprintRateElementFacebookID");
		String googleid = b.getString("imprintRateElementGoogleID");
		String twitter = b.getString("imprintRateElementTwitter");
		String ownerResponseDate = b.getString("imprintRateElementResponseDate");
		String ownerResponseText = b.getString("imprintRateElementResponseText");
		String ownerResponseEmail = b.getString("imprintRateElementResponseEmail");
		boolean isAdvertiser = b.getBoolean("imprintRateElementIsAdvertiser");
		boolean isTopReview = b.getBoolean("imprintRateElementIsTopReview");
		boolean isPromoted = b.getBoolean("imprintRateElementIsPromoted");
		int thumbUps = b.getInt("imprintRateElementThumbUps");
		int thumbDowns = b.getInt("imprintRateElementThumbDowns");

		// The arguments follow the constructor's parameter order, not the key order above.
		// Swapping two arguments of the same type, such as reviewid and stateid or thumbUps and
		// thumbDowns, would still compile but would silently exchange the values.
		return new ImprintRateElement(text, value, submitdate, reviewer, summary, cityname, businessname, businessPhoneHash, profileImageURL,
									reviewid, stateid, isApproved, facebookid, googleid, twitter, ownerResponseDate,
									ownerResponseText, ownerResponseEmail, isAdvertiser, isTopReview, isPromoted, thumbUps, thumbDowns);
	}
}
