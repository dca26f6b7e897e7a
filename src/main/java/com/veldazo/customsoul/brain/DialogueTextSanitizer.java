package com.veldazo.customsoul.brain;

import java.util.regex.Pattern;

/** Turns a model's raw reply into text fit for the bubble, chat line and history. */
final class DialogueTextSanitizer {
	/** A closed reasoning block, as some OpenAI-compatible models put into content. */
	private static final Pattern REASONING_BLOCK =
		Pattern.compile("<(think|thinking)>.*?</\\1>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/** A reasoning block that was never closed: the reply was cut while the model was thinking. */
	private static final Pattern OPEN_REASONING =
		Pattern.compile("<(think|thinking)>.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/** A closing tag whose opening tag the server dropped: everything before it is reasoning. */
	private static final Pattern HEADLESS_REASONING =
		Pattern.compile("^.*?</(think|thinking)>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern CONTROL = Pattern.compile("[\\p{Cc}&&[^\\n\\t]]");

	private DialogueTextSanitizer() {
	}

	/**
	 * Null becomes "". Reasoning blocks and control characters other than newline and tab are
	 * removed, CRLF becomes LF, and the text is stripped and cut to maxLength without splitting a
	 * surrogate pair.
	 */
	static String sanitize(final String text, final int maxLength) {
		if (text == null) {
			return "";
		}
		String value = text.replace("\r\n", "\n").replace('\r', '\n');
		value = REASONING_BLOCK.matcher(value).replaceAll("");
		value = OPEN_REASONING.matcher(value).replaceAll("");
		value = HEADLESS_REASONING.matcher(value).replaceFirst("");
		value = CONTROL.matcher(value).replaceAll("").strip();
		int end = Math.min(value.length(), Math.max(0, maxLength));
		if (end > 0 && end < value.length() && Character.isHighSurrogate(value.charAt(end - 1))) {
			end--;
		}
		return value.substring(0, end).strip();
	}
}
