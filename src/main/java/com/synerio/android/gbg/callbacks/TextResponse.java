package com.synerio.android.gbg.callbacks;

import d.a.c.f_2;
import i.h0;

import java.io.IOException;

/**
 * Wraps a single text field parsed from a response body.
 */
public class TextResponse {
    private final String text;

    /**
     * Starts with an empty string, which is also the fallback when parsing fails.
     */
    public TextResponse() {
        this.text = "";
    }

    public static TextResponse parse(h0 response) {
        try {
            // A read failure falls through to an empty TextResponse instead of throwing.
            return new f_2().k(response.W(), TextResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new TextResponse();
    }

    public String getText() {
        // Never returns null, even if parsing left the field unset.
        return text == null ? "" : text;
    }
}
