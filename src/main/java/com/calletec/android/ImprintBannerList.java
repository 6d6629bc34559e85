/*
 * Carries a list of ImprintBanner objects across an Android Parcel. writeToParcel writes the
 * element count, then each banner's fields in a fixed order. The Parcel constructor, reached
 * through CREATOR, clears the list and rebuilds each banner by reading the same fields back in
 * that order. The class is itself an ArrayList, so callers fill and read it directly.
 */
package com.calletec.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ImprintBannerList extends ArrayList<ImprintBanner> implements Parcelable {
	private static final long serialVersionUID = 663763471239879096L;
    /**
     * CREATOR is the static field the Android Parcelable framework looks up to rebuild this type.
     * Its createFromParcel hands the parcel to the reading constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ImprintBannerList createFromParcel(Parcel in) {
            return new ImprintBannerList(in);
        }
        public Object[] newArray(int size) {
            return null;
        }
    };
    public ImprintBannerList() {
		super();
	}
    public ImprintBannerList(Parcel parcel) {
    	super();
        readFromParcel(parcel);
    }
	/**
	 * Fields must be read in exactly the order writeToParcel writes them: name, index, image URL,
	 * width, height, listing id, web link, banner id. Any mismatch shifts every later value.
	 */
	private void readFromParcel(Parcel source)
	{
		clear();
	    int len_list=source.readInt();
	    for( int index=0;index<len_list;index++){
	    	ImprintBanner child = new ImprintBanner();
	    	child.setName(source.readString());
	    	child.setImprintIndex(source.readInt());
	    	child.setImageUrl(source.readString());
	    	child.setWidth(source.readDouble());
	    	child.setHeight(source.readDouble());
	    	child.setListingid(source.readString());
	    	child.setWebLink(source.readString());
	    	child.setBannerID(source.readInt());
	    	add(child);
	    }
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The count goes first so readFromParcel knows how many banners to read. For an empty
		// list, only the 0 is written.
		int len_list=size();
		dest.writeInt(len_list);
		for( int index=0;index<len_list;index++){
	    	ImprintBanner child = get(index);
	    	dest.writeString(child.getName());
	    	dest.writeInt(child.getImprintIndex());
	    	dest.writeString(child.getImageUrl());
	    	dest.writeDouble(child.getWidth());
	    	dest.writeDouble(child.getHeight());
	    	dest.writeString(child.getListingid());
	    	dest.writeString(child.getWebLink());
	    	dest.writeInt(child.getBannerID());
	    }
	    return;
	}
	 
	@Override
	public int describeContents() {
	    return 0;
	}
}
