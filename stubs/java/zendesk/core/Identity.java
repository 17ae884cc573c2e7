package zendesk.core;

/**
 * Stand-in for the Zendesk Support SDK (not served by the registry): who asks for support.
 */
public interface Identity {
    String getName();

    String getEmail();
}
