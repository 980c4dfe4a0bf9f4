// Stand-in for the app-center licensing library's callback (de.androidpit.a.*, obfuscated, not
// served by any registry): a() allow, b() do not allow, a(a_2) error.
package de.androidpit.a;

public interface c {

	void a();

	void b();

	void a(a_2 reason);
}
