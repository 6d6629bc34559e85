/*
 * Moves a list of ImprintElement objects through an Android Parcel. writeToParcel writes the
 * element count, then for each element its three strings. Each of its three string lists follows
 * as a length and then that many strings, and distance, latitude, longitude, logo and geo location
 * index come last. readFromParcel, called from the constructor that CREATOR uses, reads the same
 * sequence back in the same order. Because a Parcel holds no field names, both sides must change
 * together.
 */
package com.calletec.android;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ImprintElementList extends ArrayList<ImprintElement> implements Parcelable {
	private static final long serialVersionUID = 663585476779879096L;
public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ImprintElementList createFromParcel(Parcel in) {
            return new ImprintElementList(in);
        }
        public Object[] newArray(int size) {
            return null;
        }
    };
    public ImprintElementList() {
		super();
	}
    public ImprintElementList(Parcel parcel) {
    	super();
        readFromParcel(parcel);
    }
	private void readFromParcel(Parcel source)
	{
		clear();
	    int len_list=source.readInt();
	    for( int index=0;index<len_list;index++){
	    	ImprintElement child = new ImprintElement();
	    	child.setName(source.readString());
	    	child.setStreet(source.readString());
	    	child.setCityStateZip(source.readString());
	    	// Each nested list is read as a length followed by that many strings. A length of 0
	    	// leaves the list null rather than empty, so an element written with an empty list
	    	// comes back with null. In that case the loop below does not run, so it never touches
	    	// the null reference.
	    	int len_extra_line_list=source.readInt();
	    	ArrayList<String> extra_line_list=null;
	    	if( len_extra_line_list>0 ){
	    		extra_line_list=new ArrayList<String>();
	    	}
	    	for(int index2=0; index2<len_extra_line_list; index2++){
	    		extra_line_list.add(source.readString());
	    	}
	    	child.setExtraLineList(extra_line_list);
	    	int len_phone_list=source.readInt();
	    	ArrayList<String> phone_list=null;
	    	if( len_phone_list>0 ){
	    		phone_list=new ArrayList<String>();
	    	}
	    	for(int index2=0; index2<len_phone_list; index2++){
	    		phone_list.add(source.readString());
	    	}
	    	child.setPhoneList(phone_list);
	    	int len_phone_tag_list=source.readInt();
	    	ArrayList<String> phone_tag_list=null;
	    	if( len_phone_tag_list>0 ){
	    		phone_tag_list=new ArrayList<String>();
	    	}
	    	for(int index2=0; index2<len_phone_tag_list; index2++){
	    		phone_tag_list.add(source.readString());
	    	}
	    	child.setPhoneTagList(phone_tag_list);
	    	child.setDistance(source.readDouble());
	    	child.setLat(source.readDouble());
	    	child.setLng(source.readDouble());
	    	child.setImageLogo(source.readString());
	    	child.setGeoLocationIndex(source.readInt());
	    	add(child);
	    }
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		int len_list=this.size();
		dest.writeInt(len_list);
		for( int index=0;index<len_list;index++){
	    	ImprintElement child = get(index);
	    	dest.writeString(child.getName());
	    	dest.writeString(child.getStreet());
	    	dest.writeString(child.getCityStateZip());
	    	// A null list is written as length 0, the same as an empty one, and the loop then
	    	// writes no strings. For example, the list "a", "b" is written as 2, "a", "b".
	    	int len_extra_line_list=0;
	    	ArrayList<String> extra_line_list=child.getExtraLineList();
	    	if( extra_line_list!=null ){
	    		len_extra_line_list=extra_line_list.size();
	    	}
	    	dest.writeInt(len_extra_line_list);
	    	for(int index2=0; index2<len_extra_line_list; index2++){
	    		dest.writeString(extra_line_list.get(index2));
	    	}
	    	int len_phone_list=0;
	    	ArrayList<String> phone_list=child.getPhoneList();
	    	if( phone_list!=null ){
	    		len_phone_list=phone_list.size();
	    	}
	    	dest.writeInt(len_phone_list);
	    	for(int index2=0; index2<len_phone_list; index2++){
	    		dest.writeString(phone_list.get(index2));
	    	}
	    	int len_phone_tag_list=0;
	    	ArrayList<String> phone_tag_list=child.getPhoneTagList();
	    	if( phone_tag_list!=null ){
	    		len_phone_tag_list=phone_tag_list.size();
	    	}
	    	dest.writeInt(len_phone_tag_list);
	    	for(int index2=0; index2<len_phone_tag_list; index2++){
	    		dest.writeString(phone_tag_list.get(index2));
	    	}
	    	// Distance, latitude and longitude go out as doubles, so the -1 and NaN defaults from
	    	// ImprintElement come back unchanged.
	    	dest.writeDouble(child.getDistance());
	    	dest.writeDouble(child.getLat());
	    	dest.writeDouble(child.getLng());
	    	dest.writeString(child.getImageLogo());
	    	dest.writeInt(child.getGeoLocationIndex());
	    }
	    return;
	}
	 
	@Override
	public int describeContents() {
	    return 0;
	}
}
