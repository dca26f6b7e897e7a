package com.veldazo.customsoul.resource;

/**
 * Checked failure of a resource operation. Players see only the stable code (through
 * {@code resource.customsoul.error.<CODE>}); the message is English detail for the log.
 */
public class ResourceException extends Exception {
    private final String errorCode;

    public ResourceException(String code, String message) {
        super(message);
        this.errorCode = code;
    }

    public ResourceException(String code, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = code;
    }

    public String errorCode() {
        return errorCode;
    }
}
