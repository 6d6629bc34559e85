// Stand-in for the Parse SDK's ParseException: the error a Parse call reports (the Parse service
// and its SDK are not served here). The stand-in calls never fail, so none is made.
package com.parse;

/**
 * Unlike Parse's ParseException, it has no error code or message constructor.
 */
public class ParseException extends Exception {
	private static final long serialVersionUID = 1L;
}
