/*
 * Classifies failures into kinds carrying two flags, terminal and retrySameRoute, with failover
 * meaning neither is set. fromStatus maps HTTP statuses. fromError unwraps async wrappers, tries a
 * DialogueRequestException's code through fromCode, and then falls back to checks on the exception
 * type. fromCode parses "HTTP_<status>" codes and a few fixed codes.
 */
package com.veldazo.customsoul.brain;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.net.http.HttpTimeoutException;
import java.util.Locale;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

/**
 * 把一次失败归入有限、稳定的语义。
 *
 * <p>归类决定动作：认证、计费、参数错误与取消是终止性的，不回退；
 * 频控只重试当前路线；上游不可用、超时、断网与无效响应则切到下一路线。
 * 归类只看 HTTP 状态、异常类型、稳定 code 以及 I/O 异常消息中的超时字样，不看响应正文。
 */
public enum FailureKind {
	/**
	 * First flag is terminal, second is retrySameRoute; RATE_LIMITED alone retries the same route,
	 * and SERVER, NETWORK, TIMEOUT, INVALID_RESPONSE and UNKNOWN fail over.
	 */
	AUTHENTICATION(true, false),
	BILLING(true, false),
	PARAMETER(true, false),
	RATE_LIMITED(false, true),
	SERVER(false, false),
	NETWORK(false, false),
	TIMEOUT(false, false),
	CANCELLED(true, false),
	INVALID_RESPONSE(false, false),
	UNKNOWN(false, false);

	private final boolean terminal;
	private final boolean retrySameRoute;

	FailureKind(final boolean terminal, final boolean retrySameRoute) {
		this.terminal = terminal;
		this.retrySameRoute = retrySameRoute;
	}

	/** 停止整条路线链，不尝试其他路线。 */
	public boolean terminal() {
		return terminal;
	}

	/** 不换路，重试当前路线。 */
	public boolean retrySameRoute() {
		return retrySameRoute;
	}

	public boolean failover() {
		return !terminal && !retrySameRoute;
	}

	public static FailureKind fromStatus(final int status) {
		return switch (status) {
			case 401, 403 -> AUTHENTICATION;
			case 402 -> BILLING;
			// These cases are matched before the range test, so 408 and 504 become TIMEOUT instead
			// of PARAMETER or SERVER.
			case 408, 504 -> TIMEOUT;
			case 429 -> RATE_LIMITED;
			// Example: 404 gives PARAMETER, 503 gives SERVER, and 302 or 200 gives UNKNOWN.
			default -> status >= 400 && status < 500 ? PARAMETER : status >= 500 ? SERVER : UNKNOWN;
		};
	}

	/** 接受异步包装；对 DialogueRequestException 优先使用其稳定 code。 */
	public static FailureKind fromError(final Throwable error) {
		final Throwable cause = unwrap(error);
		if (cause == null) {
			return UNKNOWN;
		}
		if (cause instanceof DialogueRequestException request) {
			final FailureKind byCode = fromCode(request.code());
			// When the code maps to UNKNOWN, the type checks below run; a DialogueRequestException
			// matches none of them and ends as UNKNOWN.
			if (byCode != UNKNOWN) {
				return byCode;
			}
		}
		// HttpTimeoutException, ConnectException and UnknownHostException are all IOException
		// subclasses, so they must be tested before the generic IOException branch.
		if (cause instanceof HttpTimeoutException) {
			return TIMEOUT;
		}
		if (cause instanceof ConnectException || cause instanceof UnknownHostException) {
			return NETWORK;
		}
		if (cause instanceof IOException) {
			final String message = cause.getMessage() == null ? "" : cause.getMessage().toLowerCase(Locale.ROOT);
			// Example: "Read timed out" gives TIMEOUT, while "Connection reset" gives NETWORK.
			return message.contains("timed out") || message.contains("timeout") ? TIMEOUT : NETWORK;
		}
		// 上游返回了无法使用的内容。
		if (cause instanceof IllegalStateException) {
			return INVALID_RESPONSE;
		}
		return UNKNOWN;
	}

	private static FailureKind fromCode(final String code) {
		if (code == null || code.isBlank()) {
			return UNKNOWN;
		}
		if (code.startsWith("HTTP_")) {
			try {
				// Example: "HTTP_429" gives RATE_LIMITED, while "HTTP_abc" fails to parse and
				// gives UNKNOWN.
				return fromStatus(Integer.parseInt(code.substring("HTTP_".length())));
			} catch (NumberFormatException malformed) {
				return UNKNOWN;
			}
		}
		return switch (code) {
			case "INVALID_RESPONSE", "RESPONSE_TOO_LARGE" -> INVALID_RESPONSE;
			case "CANCELLED" -> CANCELLED;
			default -> UNKNOWN;
		};
	}

	private static Throwable unwrap(final Throwable error) {
		Throwable value = error;
		while (value != null
			&& (value instanceof CompletionException
			|| value instanceof ExecutionException)
			&& value.getCause() != null) {
			value = value.getCause();
		}
		return value;
	}
}
