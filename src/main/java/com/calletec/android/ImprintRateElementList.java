/*
 * An ArrayList of ImprintRateElement that Android can pass through a Parcel. writeToParcel writes
 * the element count and then each element's fields in a fixed sequence. The Parcel constructor,
 * through readFromParcel, reads them back in that same sequence into elements made by the
 * no-argument constructor and filled through setters. The two methods share only positions, not
 * names, so a field added, removed or moved in one must be changed the same way in the other.
 */
package com.calletec.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ImprintRateElementList extends ArrayList<ImprintRateElement> implements Parcelable
{
	/**
	 * Version tag for ArrayList's Java serialization; it plays no part in the Parcel layout.
	 */
	private static final long serialVersionUID = 663685476769879196L;

	public ImprintRateElementList()
	{
	}
	
    public ImprintRateElementList(Parcel inParcel)
    {
        readFromParcel(inParcel);
    }

    private void readFromParcel(Parcel inParcel)
    {
    	clear();
    	// This is the count written first by writeToParcel. A value of 0 or less runs the loop
    	// zero times and leaves the list empty.
    	int len = inParcel.readInt();
    	for (int i = 0; i < len; i++)
    	{
    		ImprintRateElement element = new ImprintRateElement();
    		element.setText(inParcel.readString());
    		element.setRate(inParcel.readDouble());
    		element.setSubmitDate(inParcel.readString());
    		element.setReviewer(inParcel.readString());
    		element.setSummary(inParcel.readString());
    		element.setCity(inParcel.readString());
    		element.setBusinessName(inParcel.readString());
    		element.setPhone(inParcel.readString());
    		element.setProfileImageURL(inParcel.readString());
    		element.setFacebookUserID(inParcel.readString());
    		element.setGoogleUserID(inParcel.readString());
    		element.setTwitterUserID(inParcel.readString());
    		element.setOwnerResponseDate(inParcel.readString());
    		element.setOwnerResponseText(inParcel.readString());
    		element.setOwnerResponseEmail(inParcel.readString());
    		element.setOwnerImageURL(inParcel.readString());
    		// Each flag travels as a single byte. The writer uses 1 for true and 0 for false, and
    		// any non-zero byte reads back as true.
    		element.setAdvertiser(inParcel.readByte() != 0);
    		element.setTopReview(inParcel.readByte() != 0);
    		element.setPromoted(inParcel.readByte() != 0);
    		element.setApproved(inParcel.readByte() != 0);
    		element.setReviewID(inParcel.readInt());
    		element.setThumbUps(inParcel.readInt());
    		element.setThumbDowns(inParcel.readInt());
    		element.setStateID(inParcel.readInt());

    		add(element);
    	}
    }

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The count goes first so the reader knows how many blocks follow. For example, 2 elements
		// give an int 2, then two blocks, each holding 15 strings, one double, 4 bytes and 4 ints.
		int len = size();
		dest.writeInt(len);
		
		for (int i = 0; i < len; i++)
		{
			ImprintRateElement element = get(i);
			
			dest.writeString(element.getText());
			dest.writeDouble(element.getRate());
			dest.writeString(element.getSubmitDate());
			dest.writeString(element.getReviewer());
			dest.writeString(element.getSummary());
			dest.writeString(element.getCity());
			dest.writeString(element.getBusinessName());
			dest.writeString(element.getPhone());
			dest.writeString(element.getProfileImageURL());
			dest.writeString(element.getFacebookUserID());
			dest.writeString(element.getGoogleUserID());
			dest.writeString(element.getTwitterUserID());
			dest.writeString(element.getOwnerResponseDate());
			dest.writeString(element.getOwnerResponseText());
			dest.writeString(element.getOwnerResponseEmail());
			dest.writeString(element.getOwnerImageURL());
			dest.writeByte((byte)(element.isAdvertiser() ? 1 : 0));
			dest.writeByte((byte)(element.isTopReview() ? 1 : 0));
			dest.writeByte((byte)(element.isPromoted() ? 1 : 0));
			dest.writeByte((byte)(element.isApproved() ? 1 : 0));
			dest.writeInt(element.getReviewID());
			dest.writeInt(element.getThumbUps());
			dest.writeInt(element.getThumbDowns());
			dest.writeInt(element.getStateID());
		}
	}

	/**
	 * Android calls createFromParcel to rebuild the list, which runs the Parcel constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Creator()
	{
		
		@Override
		public ImprintRateElementList createFromParcel(Parcel source)
		{
			return new ImprintRateElementList(source);
		}

		@Override
		public Object[] newArray(int size)
		{
			return null;
		}
	};
}
