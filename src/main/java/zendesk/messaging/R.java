package zendesk.messaging;

public final class R {
  public static final class attr {
    /**
     * Resource ids for theme attributes; values are fixed at build time and must match the generated
     * resources.
     */
    public static final int colorPrimary = 2130968799;

    public static final int colorPrimaryDark = 2130968800;
  }
}
