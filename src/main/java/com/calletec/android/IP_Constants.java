/*
 * Two public lookup tables, each filled once by the static block when the class is first used.
 * Every lookup is an exact string match on the key, so callers must normalize case and spelling
 * before calling get. A key that is absent gives null, and a null key throws NullPointerException,
 * because Hashtable accepts no nulls.
 */
package com.calletec.android;

import java.util.Hashtable;

/**
 * Fixed lookup tables.
 */
public class IP_Constants {

	/**
	 * Payment method names, lower case, mapped to the name of the drawable shown beside them on the
	 * profile page. Names not in the table get the pay_default drawable.
	 */
	public static final Hashtable<String, String> PAYMENT_METHODS = new Hashtable<String, String>();

	/**
	 * US state names, as a geocoder reports them, mapped to their two-letter postal abbreviations.
	 */
	public static final Hashtable<String, String> STATE_DICTIONARY = new Hashtable<String, String>();

	static {
		// Keys are lower case only, so a caller has to lower-case the name first: "Visa" misses
		// the table, while "visa" gives pay_visa.
		PAYMENT_METHODS.put("visa", "pay_visa");
		PAYMENT_METHODS.put("mastercard", "pay_mastercard");
		// Several spellings share one drawable: "mastercard" and "master card" both give
		// pay_mastercard, and the amex and debit pairs below work the same way.
		PAYMENT_METHODS.put("master card", "pay_mastercard");
		PAYMENT_METHODS.put("american express", "pay_amex");
		PAYMENT_METHODS.put("amex", "pay_amex");
		PAYMENT_METHODS.put("discover", "pay_discover");
		PAYMENT_METHODS.put("diners club", "pay_dinersclub");
		PAYMENT_METHODS.put("paypal", "pay_paypal");
		PAYMENT_METHODS.put("cash", "pay_cash");
		PAYMENT_METHODS.put("check", "pay_check");
		PAYMENT_METHODS.put("debit", "pay_debit");
		PAYMENT_METHODS.put("debit card", "pay_debit");

		// Keys are full names in title case, so "new york" or "NY" returns null, while "New York"
		// gives NY.
		STATE_DICTIONARY.put("Alabama", "AL");
		STATE_DICTIONARY.put("Alaska", "AK");
		STATE_DICTIONARY.put("Arizona", "AZ");
		STATE_DICTIONARY.put("Arkansas", "AR");
		STATE_DICTIONARY.put("California", "CA");
		STATE_DICTIONARY.put("Colorado", "CO");
		STATE_DICTIONARY.put("Connecticut", "CT");
		STATE_DICTIONARY.put("Delaware", "DE");
		// The district is listed together with the states, which makes 51 entries in all.
		STATE_DICTIONARY.put("District of Columbia", "DC");
		STATE_DICTIONARY.put("Florida", "FL");
		STATE_DICTIONARY.put("Georgia", "GA");
		STATE_DICTIONARY.put("Hawaii", "HI");
		STATE_DICTIONARY.put("Idaho", "ID");
		STATE_DICTIONARY.put("Illinois", "IL");
		STATE_DICTIONARY.put("Indiana", "IN");
		STATE_DICTIONARY.put("Iowa", "IA");
		STATE_DICTIONARY.put("Kansas", "KS");
		STATE_DICTIONARY.put("Kentucky", "KY");
		STATE_DICTIONARY.put("Louisiana", "LA");
		STATE_DICTIONARY.put("Maine", "ME");
		STATE_DICTIONARY.put("Maryland", "MD");
		STATE_DICTIONARY.put("Massachusetts", "MA");
		STATE_DICTIONARY.put("Michigan", "MI");
		STATE_DICTIONARY.put("Minnesota", "MN");
		STATE_DICTIONARY.put("Mississippi", "MS");
		STATE_DICTIONARY.put("Missouri", "MO");
		STATE_DICTIONARY.put("Montana", "MT");
		STATE_DICTIONARY.put("Nebraska", "NE");
		STATE_DICTIONARY.put("Nevada", "NV");
		STATE_DICTIONARY.put("New Hampshire", "NH");
		STATE_DICTIONARY.put("New Jersey", "NJ");
		STATE_DICTIONARY.put("New Mexico", "NM");
		STATE_DICTIONARY.put("New York", "NY");
		STATE_DICTIONARY.put("North Carolina", "NC");
		STATE_DICTIONARY.put("North Dakota", "ND");
		STATE_DICTIONARY.put("Ohio", "OH");
		STATE_DICTIONARY.put("Oklahoma", "OK");
		STATE_DICTIONARY.put("Oregon", "OR");
		STATE_DICTIONARY.put("Pennsylvania", "PA");
		STATE_DICTIONARY.put("Rhode Island", "RI");
		STATE_DICTIONARY.put("South Carolina", "SC");
		STATE_DICTIONARY.put("South Dakota", "SD");
		STATE_DICTIONARY.put("Tennessee", "TN");
		STATE_DICTIONARY.put("Texas", "TX");
		STATE_DICTIONARY.put("Utah", "UT");
		STATE_DICTIONARY.put("Vermont", "VT");
		STATE_DICTIONARY.put("Virginia", "VA");
		// "Washington" gives WA, the state; the district is found only under "District of
		// Columbia".
		STATE_DICTIONARY.put("Washington", "WA");
		STATE_DICTIONARY.put("West Virginia", "WV");
		STATE_DICTIONARY.put("Wisconsin", "WI");
		STATE_DICTIONARY.put("Wyoming", "WY");
	}
}
