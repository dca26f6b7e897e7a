package com.veldazo.customsoul.brain;

import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

/** Checks a configured dialogue or voice address before an API key is sent to it. */
public final class EndpointSecurity {
	private EndpointSecurity() {
	}

	/**
	 * Accepts https for any host and plain http only for a loopback host (localhost, 127.0.0.0/8,
	 * [::1]), as local servers such as Ollama need. User info and fragments are rejected. A query
	 * and trailing slashes of the path are dropped, so "http://127.0.0.1:11434/v1/" gives
	 * "http://127.0.0.1:11434/v1".
	 */
	public static URI requireAllowed(final String url) {
		if (url == null || url.isBlank()) {
			throw new IllegalArgumentException("Endpoint address is empty");
		}
		final URI uri;
		try {
			uri = new URI(url.strip());
		} catch (URISyntaxException invalid) {
			throw new IllegalArgumentException("Endpoint address is not a valid URL");
		}
		final String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
		if (!scheme.equals("https") && !scheme.equals("http")) {
			throw new IllegalArgumentException("Endpoint address must use http or https");
		}
		if (uri.getHost() == null || uri.getHost().isBlank()) {
			throw new IllegalArgumentException("Endpoint address has no host");
		}
		if (uri.getRawUserInfo() != null || uri.getRawFragment() != null) {
			throw new IllegalArgumentException("Endpoint address must not carry user info or a fragment");
		}
		if (scheme.equals("http") && !isLoopback(uri.getHost())) {
			throw new IllegalArgumentException("Plain http is only allowed for a local endpoint");
		}
		String path = uri.getRawPath() == null ? "" : uri.getRawPath();
		while (path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return URI.create(scheme + "://" + uri.getRawAuthority() + path);
	}

	/** Names other than localhost are never resolved, so only literal loopback addresses pass. */
	private static boolean isLoopback(final String host) {
		final String value = host.toLowerCase(Locale.ROOT);
		if (value.equals("localhost")) {
			return true;
		}
		final boolean ipv6 = value.startsWith("[") && value.endsWith("]");
		if (!ipv6 && !value.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
			return false;
		}
		try {
			// A literal address is parsed without a lookup.
			return InetAddress.getByName(ipv6 ? value.substring(1, value.length() - 1) : value).isLoopbackAddress();
		} catch (Exception invalid) {
			return false;
		}
	}
}
