// Stands in for the io.realm API, in memory: Realm is served only as an Android AAR whose native
// library can't load on the JVM, so this package gives the members the app calls.
package io.realm;

/**
 * Whether a string condition of a RealmQuery tells upper and lower case apart.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
