/*
 * Builds a plain-text snapshot of a server player's state as key=value lines under a "Current game
 * state:" header. Config can switch it off, in which case it returns an empty string, and config
 * also caps how many item types the inventory line lists. Decimal values go through rounded, and
 * items are named by their registry id.
 */
package com.veldazo.customsoul.brain;

import com.veldazo.customsoul.config.CustomSoulConfig;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** 结构化游戏态快照；关闭开关时返回空串。 */
public final class GameStateContext {
	private GameStateContext() {
	}

	public static String capture(final ServerPlayer player) {
		if (!CustomSoulConfig.get().context.gameStateEnabled) {
			return "";
		}
		// Thunder is checked before rain, so a thundering world reports thunder, and any other
		// case reports clear.
		final String weather = player.m_284548_().m_46470_() ? "thunder" : player.m_284548_().m_46471_() ? "rain" : "clear";
		return "Current game state:\n"
			+ "dimension=" + player.m_9236_().m_46472_().m_135782_() + "\n"
			+ "position=" + rounded(player.m_20185_()) + "," + rounded(player.m_20186_()) + "," + rounded(player.m_20189_()) + "\n"
			+ "dayTime=" + player.m_9236_().m_46468_() + "\n"
			+ "weather=" + weather + "\n"
			+ "health=" + rounded(player.m_21223_()) + "/" + rounded(player.m_21233_()) + "\n"
			+ "food=" + player.m_36324_().m_38702_() + "\n"
			+ "experienceLevel=" + player.f_36078_ + "\n"
			+ "mainHand=" + itemId(player.m_21205_()) + "\n"
			+ "inventory=" + inventorySummary(player,
				CustomSoulConfig.get().context.inventoryMaxTypes);
	}

	private static String inventorySummary(final ServerPlayer player, final int limit) {
		// 按物品 ID 合并数量，按数量降序截断类型数；不序列化物品的 NBT。
		final Map<String, Integer> totals = new LinkedHashMap<>();
		// Stacks of the same id are added together, e.g. stacks of 64 and 10 of one item give
		// "x74"; an empty inventory leaves the inventory line empty.
		for (final ItemStack stack : player.m_150109_().f_35974_) {
			if (!stack.m_41619_()) {
				totals.merge(itemId(stack), stack.m_41613_(), Integer::sum);
			}
		}
		// Ties in count are broken by id in ascending order, so the listing is stable for the same
		// inventory.
		return totals.entrySet().stream()
			.sorted(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder())
				.thenComparing(Map.Entry.comparingByKey()))
			.limit(limit)
			.map(entry -> entry.getKey() + " x" + entry.getValue())
			.collect(Collectors.joining(", "));
	}

	private static String itemId(final ItemStack stack) {
		// Empty stacks are named minecraft:air rather than looked up in the registry.
		return stack.m_41619_() ? "minecraft:air"
			: BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString();
	}

	/** 使用固定区域设置避免小数分隔符变化。 */
	private static String rounded(final double value) {
		// Example: 12.345 becomes "12.3", always with a dot as the separator.
		return String.format(Locale.ROOT, "%.1f", value);
	}
}
