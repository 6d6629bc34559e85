package com.calletec.android;

/**
 * One row of the flight-status tables: a departure or an arrival at the selected airport, with
 * times already formatted for display ("2:05 PM").
 */
public class Flight_Status {
	private String _carrier;
	private String _flight;
	private String _origin_airport;
	private String _origin_time;
	private String _destination_airport;
	private String _destination_time;
	private String _flight_type;
	private String _status;
	/**
	 * Kept apart from the status text; read this flag rather than matching words in getStatus.
	 */
	private boolean _is_delayed;
	/**
	 * Milliseconds; unlike the formatted time strings, this sorts in time order across noon.
	 */
	private long _sorted_date_timestamp;
	private String _code_shares;

	/**
	 * flight_type is "arr" for an arrival and anything else for a departure. The timestamp is the
	 * scheduled time in milliseconds that orders the list. code_shares may be null.
	 */
	public Flight_Status(String carrier, String flight, String origin_airport, String origin_time,
			String destination_airport, String destination_time, String flight_type, String status,
			boolean is_delayed, long sorted_date_timestamp, String code_shares) {
		super();
		_carrier = carrier;
		_flight = flight;
		_origin_airport = origin_airport;
		_origin_time = origin_time;
		_destination_airport = destination_airport;
		_destination_time = destination_time;
		_flight_type = flight_type;
		_status = status;
		_is_delayed = is_delayed;
		_sorted_date_timestamp = sorted_date_timestamp;
		// May be null, so callers must check before splitting on "; ".
		_code_shares = code_shares;
	}
	/**
	 * The airline name, or null when the response did not list the carrier.
	 */
	public String getCarrier() {
		return _carrier;
	}
	/**
	 * Carrier code followed by the flight number, for example "B6123".
	 */
	public String getFlight() {
		return _flight;
	}
	public String getOriginAirport() {
		return _origin_airport;
	}
	public String getOriginTime() {
		return _origin_time;
	}
	public String getDestinationAirport() {
		return _destination_airport;
	}
	public String getDestinationTime() {
		return _destination_time;
	}
	public String getStatus() {
		return _status;
	}
	public boolean isDelayed() {
		return _is_delayed;
	}
	/**
	 * Order rows by this value, not by the time strings: as text "10:00 AM" sorts before "9:00
	 * AM".
	 */
	public long getSorteddateTimeStamp() {
		return _sorted_date_timestamp;
	}
	/**
	 * Code-share flights joined with "; ", or null.
	 */
	public String getCodeShares() {
		return _code_shares;
	}
}
