/*
 * Four fixed int constants; as static final primitives, their values are copied into referencing
 * code when compiled.
 */
package zendesk.belvedere.resources;

/**
 * Dimension resource ids.
 */
public final class DimenIds {

  public static final int firstDimen = 2131165270;

  public static final int secondDimen = 2131165272;

  public static final int thirdDimen = 2131165274;

  public static final int fourthDimen = 2131165276;
}
