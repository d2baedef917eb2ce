package info.ralletec.inmusic;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
