package prireto.samsung.galaxy.noteii;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
