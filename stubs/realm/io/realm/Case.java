// Stands in for the io.realm API, in memory: Realm is served only as an Android AAR whose native
// library can't load on the JVM, so this package gives the members the app calls.
package io.realm;

/**
 * How a string condition of a RealmQuery treats upper and lower case; the app asks only for
 * INSENSITIVE.
 */
public enum Case {
    /**
     * io.realm.Case also has SENSITIVE.
     */
    INSENSITIVE
}
