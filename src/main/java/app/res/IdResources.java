/*
 * Two int constants; as static final literals, javac inlines them into each reading class.
 */
package app.res;

/**
 * View identifier constants.
 */
public final class IdResources
{
    public final static int firstId = 2131361802;

    public final static int secondId = 2131361821;
}
