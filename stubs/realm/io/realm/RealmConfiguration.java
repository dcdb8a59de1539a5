// Stands in for the io.realm API, in memory: Realm is served only as an Android AAR whose native
// library can't load on the JVM, so this package gives the members the app calls.
package io.realm;

import android.content.Context;

import java.io.File;

/**
 * Names one Realm. Every Realm instance opened with a configuration of the same name in the same
 * files directory shares one in-memory store, as instances of one Realm file share its data.
 */
public class RealmConfiguration {

    private final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    /**
     * Where the Realm file would be: the files directory of the context given to Realm.init plus
     * the name. It keys the in-memory store, so a new app data directory starts empty.
     */
    String getPath() {
        // Package-private in this stub, whereas RealmConfiguration.getPath is public in Realm.
        return path;
    }

    public static class Builder {
        private final File directory;
        private String name = "default.realm";

        /**
         * Takes the files directory of the context given to Realm.init, which must come first.
         */
        public Builder() {
            Context context = Realm.applicationContext;
            if (context == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = context.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = filename;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, name).getAbsolutePath());
        }
    }
}
