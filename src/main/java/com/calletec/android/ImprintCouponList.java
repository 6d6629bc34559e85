/*
 * Sends a list of ImprintCoupon objects through an Android Parcel and rebuilds it on the other
 * side. writeToParcel writes the element count, then each coupon's strings, sizes, ids, flags and
 * numbers in one fixed sequence. readFromParcel is called from the Parcel constructor that CREATOR
 * uses. It clears the list and reads the same sequence back into fresh coupons built with the
 * no-argument constructor. The two sequences must stay identical, because a Parcel carries no
 * field names and one misplaced read shifts every later value.
 */
package com.calletec.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ImprintCouponList extends ArrayList<ImprintCoupon> implements Parcelable {
	private static final long serialVersionUID = 663585476779821096L;
public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ImprintCouponList createFromParcel(Parcel in) {
            return new ImprintCouponList(in);
        }
        public Object[] newArray(int size) {
            return null;
        }
    };
    public ImprintCouponList() {
		super();
	}
    public ImprintCouponList(Parcel parcel) {
    	super();
        readFromParcel(parcel);
    }
	private void readFromParcel(Parcel source)
	{
		clear();
	    int len_list=source.readInt();
	    for( int index=0;index<len_list;index++){
	    	ImprintCoupon child = new ImprintCoupon();
	    	child.setName(source.readString());
	    	child.setHeading(source.readString());
	    	child.setPhone(source.readString());
	    	child.setStreet(source.readString());
	    	child.setCityState(source.readString());
	    	child.setGeoLocation(source.readString());
	    	child.setHeadline(source.readString());
	    	child.setDescription(source.readString());
	    	child.setCouponURL(source.readString());
	    	child.setStartDate(source.readString());
	    	child.setExpireDate(source.readString());
			child.setWidth(source.readDouble());
			child.setHeight(source.readDouble());
			child.setCouponID(source.readInt());
			child.setCoupontypeID(source.readInt());
			child.setCouponType(source.readString());
			// Each boolean travels as one byte. A 0 reads back as false and any other value as
			// true, which matches the 1 or 0 that writeToParcel writes.
			child.setHasQR((source.readByte() == 0)? false : true);
	    	child.setSearchcity(source.readString());
	    	child.setLastmodified(source.readString());
			child.setSponsored((source.readByte() == 0)? false : true);
			child.setDistance(source.readDouble());
			child.setSubLevel(source.readInt());
			child.setLoginRequired((source.readByte() == 0)? false : true);
			child.setRedeemedLevel(source.readInt());
			// These three ids are read last because writeToParcel appends them after the redeemed
			// level.
			child.setBusinessID(source.readInt());
			child.setHeadingID(source.readInt());
			child.setBookID(source.readInt());
    		add(child);
	    }
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int len_list=size();
		// The count written first tells readFromParcel how many coupons follow. An empty list
		// writes just the 0.
		dest.writeInt(len_list);
		for( int index=0;index<len_list;index++){
	    	ImprintCoupon child = get(index);
	    	dest.writeString(child.getName());
	    	dest.writeString(child.getHeading());
	    	dest.writeString(child.getPhone());
	    	dest.writeString(child.getStreet());
	    	dest.writeString(child.getCityState());
	    	dest.writeString(child.getGeoLocation());
	    	dest.writeString(child.getHeadline());
	    	dest.writeString(child.getDescription());
	    	dest.writeString(child.getCouponURL());
	    	dest.writeString(child.getStartDate());
	    	dest.writeString(child.getExpireDate());
	    	// Width and height go out as doubles, so NaN sizes from the no-argument constructor
	    	// come back unchanged.
	    	dest.writeDouble(child.getWidth());
	    	dest.writeDouble(child.getHeight());
	    	dest.writeInt(child.getCouponID());
	    	dest.writeInt(child.getCoupontypeID());
	    	dest.writeString(child.getCouponType());
	    	// Each flag is written as a byte, 1 for true and 0 for false, which readFromParcel
	    	// turns back into a boolean.
	    	dest.writeByte((byte) ((child.isHasQR())? 1 : 0));
	    	dest.writeString(child.getSearchcity());
	    	dest.writeString(child.getLastmodified());
	    	dest.writeByte((byte) ((child.isSponsored())? 1 : 0));
	    	dest.writeDouble(child.getDistance());
	    	dest.writeInt(child.getSubLevel());
	    	dest.writeByte((byte) ((child.isLoginRequired())? 1 : 0));
	    	dest.writeInt(child.getRedeemedLevel());
	    	dest.writeInt(child.getBusinessID());
	    	dest.writeInt(child.getHeadingID());
	    	dest.writeInt(child.getBookID());
	    }
	    return;
	}
	 
	@Override
	public int describeContents() {
	    return 0;
	}
}
