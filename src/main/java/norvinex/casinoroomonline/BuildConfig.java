package norvinex.casinoroomonline;

public final class BuildConfig {
  public static final String APPLICATION_ID = "norvinex.casinoroomonline";
  public static final String BUILD_TYPE     = "release";
  public static final boolean DEBUG         = false;

  public static final int    VERSION_CODE = 23;
  public static final String VERSION_NAME = "1.16";
  public static final String WEB_URL      = "https://webapp.example";
}
