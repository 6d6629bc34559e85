/*
 * Holds an average rating, a rating count and an ImprintRateElementList. It copies them into and
 * out of an Android Bundle under three fixed keys, and toBundle and fromBundle must use identical
 * key strings.
 */
package com.calletec.android;

import android.os.Bundle;

public class ImprintRateAndReview {
	private double _avgrate;
	private int _count;
	private  ImprintRateElementList _element_list;
	public ImprintRateAndReview() {
		super();
		_avgrate = -1;
		_count = 0;
		_element_list = null;
	}
	public ImprintRateAndReview(double avgrate, int count,  ImprintRateElementList element_list) {
		super();
		_avgrate = avgrate;
		_count = count;
		_element_list = element_list;
	}
	public double getAverage() {
		return _avgrate;
	}
	public void setAverage(double avgrate) {
		this._avgrate = avgrate;
	}
	public void setTotal(int count) {
		this._count = count;
	}
	public int getTotal() {
		return _count;
	}
	public void setElementList( ImprintRateElementList element_list) {
		this._element_list = element_list;
	}
	public  ImprintRateElementList getElementList() {
		return _element_list;
	}
	
	public Bundle toBundle(){
		Bundle bundle=new Bundle();
		bundle.putDouble("imprintAvarageRate",_avgrate);
		bundle.putInt("imprintTotalRate",_count);
		bundle.putParcelable("imprintRateElementList",_element_list);
		return bundle;
	}
	/**
	 * Writes into a caller-supplied Bundle instead of creating one, replacing any values already
	 * stored under these keys.
	 */
	public void toBundle(Bundle bundle){
		bundle.putDouble("imprintAvarageRate",_avgrate);
		bundle.putInt("imprintTotalRate",_count);
		bundle.putParcelable("imprintRateElementList",_element_list);
	}
	/**
	 * Missing keys fall back to the Bundle defaults of 0.0, 0 and null. A Bundle without them
	 * therefore yields an average of 0, not the -1 that the no-argument constructor uses.
	 */
	public static ImprintRateAndReview fromBundle(Bundle bundle){
		return new ImprintRateAndReview(bundle.getDouble("imprintAvarageRate"),
				bundle.getInt("imprintTotalRate"),
				(ImprintRateElementList)bundle.getParcelable("imprintRateElementList"));
	}
}
