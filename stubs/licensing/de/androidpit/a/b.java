// Stand-in for the app-center licensing library's checker (de.androidpit.a.*, obfuscated, not
// served by any registry). There is no app center here, so every check is refused: the
// callback's b() (do not allow) is called and nothing can make it allow.
package de.androidpit.a;

import android.content.Context;

import com.android.vending.licensing.Policy;

public class b {

	public b(Context context, String packageName, String salt, Policy policy, String publicKey) {
	}

	/** Runs the check. */
	public synchronized void a(c callback) {
		callback.b();
	}

	/** Releases the checker when the screen stops; the stand-in holds nothing. */
	public void a(Context context) {
	}
}
