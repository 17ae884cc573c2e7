package com.zendesk.service;

/**
 * Stand-in for the Zendesk SDK's callback type (not served by the registry); only the unused
 * help-centre interfaces in src/main/java/zendesk name it.
 */
public abstract class ZendeskCallback<T> {
}
