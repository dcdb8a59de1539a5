/*
 * Exposes one permission name as a string constant, held in the nested permission class.
 */
package io.jalrivik.basic;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "io.jalrivik.standalone.pkgBIZ_atw5acfy17e.permission.C2D_MESSAGE";
    }
}
