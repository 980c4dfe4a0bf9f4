// Stand-in for the app-center licensing library's error codes (de.androidpit.a.*, obfuscated, not
// served by any registry); the stand-in checker b never reports one.
package de.androidpit.a;

public enum a_2 {
	ERROR_COMMUNICATING_WITH_APPCENTER_0111
}
