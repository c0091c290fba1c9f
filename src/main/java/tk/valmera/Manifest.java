/*
 * Holds one permission name for the tk.valmera package as a string constant.
 */
package tk.valmera;

public final class Manifest {
    public static final class permission {

        public static final String C2D_MESSAGE="tk.valmera.permission.C2D_MESSAGE";
    }
}
