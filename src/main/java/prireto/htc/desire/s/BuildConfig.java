package prireto.htc.desire.s;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
