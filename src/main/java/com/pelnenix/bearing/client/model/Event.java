/*
 * Holds the selected event's oid in one static field shared by the whole process; the crash report
 * writes it after the version line.
 */
package com.pelnenix.bearing.client.model;

/**
 * The event the user has selected.
 */
public class Event {

	private static String selectedEventOid;

	/**
	 * @return the oid of the selected event, null when none is selected
	 */
	public static String getSelectedEventOid() {
		return selectedEventOid;
	}

	/**
	 * Set by the event list when the user selects an event.
	 */
	public static void setSelectedEventOid(String oid) {
		selectedEventOid = oid;
	}
}
