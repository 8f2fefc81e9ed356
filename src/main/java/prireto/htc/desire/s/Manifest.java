/*
 * Declares the app's C2D_MESSAGE permission name as a constant.
 */
package prireto.htc.desire.s;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="prireto.htc.desire.s.permission.C2D_MESSAGE";
    }
}
