package hr.zalnoza.widget.vijesti;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
