/*
 * Eight fax job states, from NEW to sent and error outcomes.
 */
package com.telradex.android.fax.data;

public enum FaxStatus {
	NEW,
	PENDING,
	ASSIGNED,
	QUEUED,
	CANCELLED,
    SENT_OK, // Sent ok
    SENT_ERROR, // fehlgeschlagen
    OTHER_ERROR 

	}
