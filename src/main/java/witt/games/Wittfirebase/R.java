package witt.games.Wittfirebase;

public final class R {
  private R() {}

  /** Class containing references to {@code xml} resources. */
  public static final class xml {
    private xml() {}
    public static int remote_config_defaults = 2132148232;
  }
}
