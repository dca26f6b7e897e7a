/*
 * Builds a RoutedDialogueProvider from config. Routes come in order: the preferred provider first,
 * then the remaining providers, and only endpoints with both a base URL and a model are kept. When
 * offline dialogue is enabled, the offline route goes last. Each route holds a supplier, so a
 * provider object is created only when the supplier is called. offlineOnly applies the same
 * usability test to report whether any remote endpoint is set up.
 */
package com.veldazo.customsoul.brain;

import com.veldazo.customsoul.CustomSoulMod;
import com.veldazo.customsoul.brain.offline.OfflineDialogueProvider;
import com.veldazo.customsoul.config.CustomSoulConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class DialogueProviderFactory {
	public static final String OFFLINE_ROUTE = "offline";

	private DialogueProviderFactory() {
	}

	public static DialogueProvider create() {
		final CustomSoulConfig.Dialogue dialogue = CustomSoulConfig.get().dialogue;
		final ChatProvider preferred = ChatProvider.byId(dialogue.provider);
		// 首选渠道排在最前，其余渠道按枚举顺序跟随；只使用配置了地址与模型的远端渠道。
		final Set<String> order = new LinkedHashSet<>();
		order.add(preferred.id());
		for (final ChatProvider provider : ChatProvider.values()) {
			order.add(provider.id());
		}
		final List<RoutedDialogueProvider.Route> routes = new ArrayList<>();
		for (final String id : order) {
			final CustomSoulConfig.Endpoint endpoint = dialogue.endpoints.get(id);
			if (!isUsable(endpoint)) {
				continue;
			}
			final ChatProvider provider = ChatProvider.byId(id);
			routes.add(new RoutedDialogueProvider.Route(provider.id(),
				() -> new OpenAiCompatibleProvider(dialogue.endpoint(provider.id()), dialogue.requestTimeoutSeconds)));
		}
		// 启用离线对话时，离线路由排在所有远端路由之后。
		if (!dialogue.offlineEnabled) {
			// With offline dialogue disabled and no usable endpoint there is nothing to route, so
			// create throws instead of returning an empty router.
			if (routes.isEmpty()) {
				throw new IllegalArgumentException("No dialogue provider is configured");
			}
			CustomSoulMod.LOGGER.info("Offline dialogue is disabled; only remote routes are available");
		} else {
			routes.add(new RoutedDialogueProvider.Route(OFFLINE_ROUTE,
				() -> new OfflineDialogueProvider()));
		}
		return new RoutedDialogueProvider(routes);
	}

	/** true 表示没有可用的远端端点。 */
	public static boolean offlineOnly() {
		final CustomSoulConfig.Dialogue dialogue = CustomSoulConfig.get().dialogue;
		for (final ChatProvider provider : ChatProvider.values()) {
			if (isUsable(dialogue.endpoints.get(provider.id()))) {
				return false;
			}
		}
		return true;
	}

	private static boolean isUsable(final CustomSoulConfig.Endpoint endpoint) {
		return endpoint != null
			&& endpoint.baseUrl != null && !endpoint.baseUrl.isBlank()
			&& endpoint.model != null && !endpoint.model.isBlank();
	}

	public static String providerLabel(final String raw) {
		// Locale.ROOT keeps the lower-casing independent of the default locale.
		return ChatProvider.byId(raw).id().toLowerCase(Locale.ROOT);
	}
}
