/*
 * Carries one news article's text fields and publication date between Android components as a
 * Parcel. writeToParcel flattens six strings and then the date as a long, and the CREATOR rebuilds
 * an item through the Parcel constructor, which hands off to readFromParcel.
 */
package com.calletec.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Parcelable news article, from the news JSON or from an RSS item. The field order in
 * writeToParcel and readFromParcel must stay in step.
 */
public class NewsItem implements Parcelable
{
	private String _source;
	private String _source_url;
	private String _title;
	private String _title_link;
	private String _description;
	private String _imageURL;
	/**
	 * May be null; only this field needs a sentinel when parcelled, because it is written with
	 * writeLong rather than writeString.
	 */
	private Date _pubDate;

	/**
	 * All fields start null; the RSS parser fills them through the setters.
	 */
	public NewsItem()
	{
	}

	/**
	 * Stores each argument as given, nulls included, in the same order as the Parcel layout.
	 */
	public NewsItem(String _source, String _source_url, String _title, String _title_link, String _description, String _imageURL, Date _pubDate)
	{
		this._source = _source;
		this._source_url = _source_url;
		this._title = _title;
		this._title_link = _title_link;
		this._description = _description;
		this._imageURL = _imageURL;
		this._pubDate = _pubDate;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String _title)
	{
		this._title = _title;
	}

	public String getSource(){ return this._source;}

	public String getTitleLink()
	{
		return _title_link;
	}

	public void setTitleLink(String _title_link)
	{
		this._title_link = _title_link;
	}

	public String getDescription()
	{
		return _description;
	}

	public void setDescription(String _description)
	{
		this._description = _description;
	}

	/**
	 * Reads from the Parcel's current position, so the Parcel must hold exactly what writeToParcel
	 * wrote, with nothing before it.
	 */
	public NewsItem(Parcel source)
	{
		this.readFromParcel(source);
	}

	public void readFromParcel(Parcel source)
	{
		this._source = source.readString();
		this._source_url = source.readString();
		this._title = source.readString();
		this._title_link = source.readString();
		this._description = source.readString();
		this._imageURL = source.readString();
		long dateTime = source.readLong();
		// -1 marks a null date.
		this._pubDate = dateTime == -1 ? null : new Date(dateTime);
	}

	@Override
	public int describeContents()
	{
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this._source);
		dest.writeString(this._source_url);
		dest.writeString(this._title);
		dest.writeString(this._title_link);
		dest.writeString(this._description);
		dest.writeString(this._imageURL);
		// Parcel has no Date type, so the date travels as getTime milliseconds; readFromParcel
		// wraps them in a new Date that is equal to this one but a distinct object.
		dest.writeLong(this._pubDate != null ? this._pubDate.getTime():-1);
	}


	/**
	 * Android finds this public static field by the name CREATOR when unparcelling, so it must
	 * keep that name.
	 */
	public static final Parcelable.Creator<NewsItem> CREATOR = new Parcelable.Creator<NewsItem>()
	{

		@Override
		public NewsItem createFromParcel(Parcel source)
		{
			return new NewsItem(source);
		}

		@Override
		public NewsItem[] newArray(int size)
		{
			// The array starts full of nulls for the framework to fill.
			return new NewsItem[size];
		}
	};

	public String getImageURL() {
		return _imageURL;
	}

	public void setImageURL(String _imageURL) {
		this._imageURL = _imageURL;
	}

	/**
	 * Returns the stored Date itself, so a caller that changes it also changes this item.
	 */
	public Date getPubDate() {
		return _pubDate;
	}

	public void setPubDate(Date _pubDate) {
		this._pubDate = _pubDate;
	}

}
