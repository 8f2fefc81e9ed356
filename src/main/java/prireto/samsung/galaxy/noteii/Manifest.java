/*
 * Holds the package-scoped permission name used for cloud-to-device messaging.
 */
package prireto.samsung.galaxy.noteii;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="prireto.samsung.galaxy.noteii.permission.C2D_MESSAGE";
    }
}
