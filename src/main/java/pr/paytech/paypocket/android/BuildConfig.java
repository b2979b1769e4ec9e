package pr.paytech.paypocket.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
