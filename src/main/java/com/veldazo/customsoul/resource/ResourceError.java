package com.veldazo.customsoul.resource;

/** Stable machine code with an optional detail text. */
public record ResourceError(String code, String detail) {
    /**
     * A null or blank code becomes "UNKNOWN" and a null detail becomes "", so neither field is
     * ever null.
     */
    public ResourceError {
        code = code == null || code.isBlank() ? "UNKNOWN" : code;
        detail = detail == null ? "" : detail;
    }

    public static ResourceError of(String code, String detail) {
        return new ResourceError(code, detail);
    }
}
