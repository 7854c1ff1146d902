// Stand-in for com.layer.sdk.exceptions.LayerException (the Layer SDK is not served by Maven
// Central): an error reported by the chat client.
package com.layer.sdk.exceptions;

public class LayerException extends Exception {
    public LayerException(String message) {
        super(message);
    }
}
