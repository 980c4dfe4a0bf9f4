// Stand-in for the licensing library's policy type (not served by any registry): the splash
// screens only hand one on to the checker, which ignores it because it always refuses.
package com.android.vending.licensing;

/**
 * Declares no methods, unlike the library's Policy with allowAccess() and processServerResponse().
 */
public interface Policy {
}
