package ae.gov.evtavik;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
