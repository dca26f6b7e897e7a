/*
 * Normalises a replayed message: any role other than "assistant" becomes "user", null content
 * becomes empty, and content is cut to its first 4,000 characters.
 */
package com.veldazo.customsoul.brain;

/** 回放给服务端对话服务的纯文本消息。 */
public record DialogueHistoryEntry(String role, String content) {
	public DialogueHistoryEntry {
		role = "assistant".equals(role) ? "assistant" : "user";
		content = content == null ? "" : content;
		if (content.length() > 4_000) {
			content = content.substring(0, 4_000);
		}
	}
}
