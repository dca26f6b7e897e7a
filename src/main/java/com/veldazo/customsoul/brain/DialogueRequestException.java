/*
 * Runtime exception that carries a filtered short code, plus summary, which turns any failure into
 * such a code. summary unwraps CompletionException and ExecutionException layers. It then returns
 * the code of a DialogueRequestException, or otherwise the cause's simple class name, filtered by
 * the same sanitize step.
 */
package com.veldazo.customsoul.brain;

import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

/** 远端对话失败的安全、稳定诊断码；只保留经过字符过滤的短代码。 */
public final class DialogueRequestException extends RuntimeException {
	private final String code;

	public DialogueRequestException(final String code, final String message) {
		super(message);
		// sanitize maps null to UNKNOWN, turns characters outside the allowed set into underscores
		// and cuts the result to 200 characters.
		this.code = sanitize(code);
	}

	public DialogueRequestException(final String code, final String message, final Throwable cause) {
		super(message, cause);
		this.code = sanitize(code);
	}

	public String code() {
		return code;
	}

	public static String summary(final Throwable error) {
		final Throwable cause = unwrap(error);
		if (cause instanceof DialogueRequestException requestException) {
			return requestException.code();
		}
		final String type = cause == null ? "UNKNOWN" : cause.getClass().getSimpleName();
		// Anonymous classes have a blank simple name, so they also report UNKNOWN.
		return sanitize(type.isBlank() ? "UNKNOWN" : type);
	}

	private static Throwable unwrap(final Throwable error) {
		Throwable value = error;
		// Unwrapping stops at a wrapper that has no cause and returns that wrapper itself.
		while (value != null
			&& (value instanceof CompletionException
			|| value instanceof ExecutionException)
			&& value.getCause() != null) {
			value = value.getCause();
		}
		return value;
	}

	private static String sanitize(final String value) {
		final String text = value == null ? "UNKNOWN" : value.replaceAll("[^A-Za-z0-9_.=;:-]", "_");
		return text.substring(0, Math.min(text.length(), 200));
	}
}
