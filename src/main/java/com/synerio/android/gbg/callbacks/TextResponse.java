/*
 * Reads the text field of a JSON reply; parse falls back to an empty instance when reading the
 * body fails.
 */
package com.synerio.android.gbg.callbacks;

import com.google.gson.Gson;
import okhttp3.ResponseBody;

import java.io.IOException;

public class TextResponse {
    private final String text;

    public TextResponse() {
        this.text = "";
    }

    public static TextResponse parse(ResponseBody response) {
        try {
            return new Gson().fromJson(response.string(), TextResponse.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new TextResponse();
    }

    public String getText() {
        // Gson can write a JSON null into text, so a null value reads as empty.
        return text == null ? "" : text;
    }
}
