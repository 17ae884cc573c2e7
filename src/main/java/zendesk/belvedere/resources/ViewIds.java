/*
 * Code using these static final ints copies their values when compiled, so edits require
 * recompiling it.
 */
package zendesk.belvedere.resources;

/**
 * View resource ids.
 */
public final class ViewIds {

  public static final int firstView = 2131361803;

  public static final int secondView = 2131361804;

  public static final int thirdView = 2131361805;

  public static final int fourthView = 2131361806;
}
