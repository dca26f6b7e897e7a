package com.veldazo.customsoul.brain;

import java.util.regex.Pattern;

/** Turns a model's raw reply into text fit for the bubble, chat line and history. */
final class DialogueTextSanitizer {
	/** A closed reasoning block, as some OpenAI-compatible models put into content. */
	private static final Pattern REASONING_BLOCK =
		Pattern.compile("<(think|thinking)>.*?</\\1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern CONTROL = Pattern.compile("[\\p{Cc}&&[^\\n\\t]]");

	private DialogueTextSanitizer() {
	}

	/**
	 * Null becomes "". Reasoning blocks and control characters other than newline and tab are
	 * removed, and the text is stripped and cut to maxLength.
	 */
	static String sanitize(final String text, final int maxLength) {
		if (text == null) {
			return "";
		}
		String value = REASONING_BLOCK.matcher(text).replaceAll("");
		value = CONTROL.matcher(value).replaceAll("").strip();
		return value.substring(0, Math.min(value.length(), maxLength));
	}
}
