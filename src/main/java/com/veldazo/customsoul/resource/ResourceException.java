package com.veldazo.customsoul.resource;

/**
 * Checked failure of a resource operation. Players see only the stable code (through
 * {@code resource.customsoul.error.<CODE>}); the message is English detail for the log.
 */
public class ResourceException extends Exception {
    private final String errorCode;

    public ResourceException(String code, String message) {
        super(message);
        this.errorCode = normalize(code);
    }

    public ResourceException(String code, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = normalize(code);
    }

    /** Never null; a missing code reads as UNKNOWN, as in ResourceError. */
    public String errorCode() {
        return errorCode;
    }

    private static String normalize(String code) {
        return code == null || code.isBlank() ? "UNKNOWN" : code;
    }
}
