/*
 * Holds the app's custom permission name as a constant for code to reference.
 */
package ae.gov.evtavik;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="ae.gov.evtavik.permission.MAPS_RECEIVE";
    }
}
