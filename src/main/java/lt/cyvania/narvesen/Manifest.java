/*
 * Holds the app's custom permission names as string constants in a nested class.
 */
package lt.cyvania.narvesen;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "lt.cyvania.narvesen.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "lt.cyvania.narvesen.permission.MAPS_RECEIVE";
    }
}
