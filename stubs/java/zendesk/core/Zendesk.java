package zendesk.core;

import android.content.Context;

/**
 * Stand-in for the Zendesk Support SDK (not served by the registry): keeps the account it is set up
 * with and the identity it is given; it talks to no server.
 */
public enum Zendesk {
    INSTANCE;

    private String zendeskUrl;
    private Identity identity;

    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public Identity getIdentity() {
        return identity;
    }
}
