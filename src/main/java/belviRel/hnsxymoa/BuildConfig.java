package belviRel.hnsxymoa;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
