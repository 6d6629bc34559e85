/*
 * Makes a list of FavoriteImprintCoupon objects passable through an Android Parcel. writeToParcel
 * writes the element count, then every field of each coupon in a fixed order. The Parcel
 * constructor reads them back in that same order into fresh coupons. The two field sequences must
 * stay in step, or every later value is read into the wrong field.
 */
package com.calletec.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class FavoriteImprintCouponList extends ArrayList<FavoriteImprintCoupon> implements Parcelable {
	/**
	 * Version id for the Serializable interface that ArrayList implements.
	 */
	private static final long serialVersionUID = 663598776779821096L;

	/**
	 * Android finds this static CREATOR field by name to rebuild the list; createFromParcel hands
	 * the Parcel to the Parcel-reading constructor.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public FavoriteImprintCouponList createFromParcel(Parcel in) {
			return new FavoriteImprintCouponList(in); 
		} 

		public Object[] newArray(int size) { 
			return null; 
			} 
		};
		
		/**
		 *  Basic constructor for an empty list
		 */
	public FavoriteImprintCouponList(){
	}
	
	/**
	 * Fills the list right away by reading count-prefixed coupon data from the Parcel.
	 */
	public FavoriteImprintCouponList(Parcel in){
		readFromParcel(in);
	}
	
	private void readFromParcel(Parcel in){
		// Clearing makes the read replace any contents instead of appending to them.
		this.clear();
		// The count is read first; with a count of zero or less the loop never runs and the list
		// stays empty.
		int size=in.readInt();
		for(int i=0;i<size;i++){
			FavoriteImprintCoupon ic=new FavoriteImprintCoupon();
			ic.setName(in.readString());
			ic.setHeading(in.readString());
			ic.setPhone(in.readString());
			ic.setStreet(in.readString());
			ic.setCityState(in.readString());
			ic.setGeoLocation(in.readString());
			ic.setHeadline(in.readString());
			ic.setDescription(in.readString());
			ic.setCouponURL(in.readString());
			ic.setStartDate(in.readString());
			ic.setExpireDate(in.readString());
			ic.setWidth(in.readDouble());
			ic.setHeight(in.readDouble());
			ic.setCouponID(in.readInt());
			ic.setCoupontypeID(in.readInt());
			ic.setCouponType(in.readString());
			// Booleans arrive as bytes, and any nonzero byte counts as true, matching the 1 or 0
			// that writeToParcel writes.
			ic.setHasQR(in.readByte()!=0);
			ic.setSearchcity(in.readString());
			ic.setLastmodified(in.readString());
			ic.setSponsored(in.readByte()!=0);
			ic.setDistance(in.readDouble());
			ic.setSubLevel(in.readInt());
			ic.setLoginRequired(in.readByte()!=0);
			ic.setRedeemedLevel(in.readInt());
			ic.setUserID(in.readInt());
			this.add(ic);
		}
	}
	
	public int describeContents(){
		return 0;
	}
	/**
	 * The flags are ignored. Every element must be non-null, or the first getter call throws
	 * NullPointerException. Null strings and NaN sizes survive the round trip, because
	 * Parcel.writeString accepts null and writeDouble keeps NaN.
	 */
	public void writeToParcel(Parcel dest, int flags){
		int size=size();
		dest.writeInt(size);
		FavoriteImprintCoupon currImprint;
		for(int i=0;i<size;i++){
			currImprint=get(i);
			dest.writeString(currImprint.getName());
			dest.writeString(currImprint.getHeading());
			dest.writeString(currImprint.getPhone());
			dest.writeString(currImprint.getStreet());
			dest.writeString(currImprint.getCityState());
			dest.writeString(currImprint.getGeoLocation());
			dest.writeString(currImprint.getHeadline());
			dest.writeString(currImprint.getDescription());
			dest.writeString(currImprint.getCouponURL());
			dest.writeString(currImprint.getStartDate());
			dest.writeString(currImprint.getExpireDate());
			dest.writeDouble(currImprint.getWidth());
			dest.writeDouble(currImprint.getHeight());
			dest.writeInt(currImprint.getCouponID());
			dest.writeInt(currImprint.getCoupontypeID());
			dest.writeString(currImprint.getCouponType());
			dest.writeByte((byte) (currImprint.isHasQR() ? 1 : 0));
			dest.writeString(currImprint.getSearchcity());
			dest.writeString(currImprint.getLastmodified());
			dest.writeByte((byte) (currImprint.isSponsored() ? 1 : 0));
			dest.writeDouble(currImprint.getDistance());
			dest.writeInt(currImprint.getSubLevel());
			dest.writeByte((byte) (currImprint.isLoginRequired() ? 1 : 0));
			dest.writeInt(currImprint.getRedeemedLevel());
			dest.writeInt(currImprint.getUserID());
		}
	}
}
