package com.veldazo.customsoul.api.skill;

/**
 * Checked failure of a skill run. Callers turn it into SkillResult.failure(errorCode(),
 * getMessage()).
 */
public class SkillException extends Exception {
    private final String errorCode;

    /** Argument order is code first, then message, as in SkillResult.failure. */
    public SkillException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String errorCode() {
        return errorCode;
    }
}
