/*
 * Read-only unread_count. No constructor or setter assigns it, so it stays 0 by default.
 */
package com.synerio.android.gbg.Requests.Models;

public class GetConversationsUnreadCountResponseModel {
    private int unread_count;

    public int getUnread_count() {
        return unread_count;
    }
}
