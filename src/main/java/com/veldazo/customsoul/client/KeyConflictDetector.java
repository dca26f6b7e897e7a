/*
 * Collects key clashes for the mod's own mappings in three passes, always in the same order:
 * against each other, against mappings outside this mod's category in the client options, and
 * against a fixed table of Verity Extended default keys when that mod is loaded. Each clash
 * becomes a Conflict whose message() builds a translatable component keyed by its Kind. Every pass
 * skips mappings for which m_90862_() is true.
 */
package com.veldazo.customsoul.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraftforge.fml.ModList;

import org.lwjgl.glfw.GLFW;

/** 检测快捷键冲突，并生成提示玩家的消息。 */
public final class KeyConflictDetector {
    /**
     * The other-mod pass uses this to skip the mod's own mappings, which the self pass already
     * covers.
     */
    public static final String CATEGORY = "category.customsoul";

    /** Verity Extended 的默认按键表（键码 -> 功能名），用于识别真实撞键。 */
    private static final Map<Integer, String> VEX_DEFAULTS = new LinkedHashMap<>();
    static {
        // speech=V, mmd_control=N, camera_look=O, quick_command=K, cycle_mic=M
        VEX_DEFAULTS.put(GLFW.GLFW_KEY_V, "speech");
        VEX_DEFAULTS.put(GLFW.GLFW_KEY_N, "mmd_control");
        VEX_DEFAULTS.put(GLFW.GLFW_KEY_O, "camera_look");
        VEX_DEFAULTS.put(GLFW.GLFW_KEY_K, "quick_command");
        VEX_DEFAULTS.put(GLFW.GLFW_KEY_M, "cycle_mic");
    }

    private KeyConflictDetector() {
    }

    /**
     * otherName is a mapping name for SELF and OTHER_MOD but a VEX_DEFAULTS function name for VEX,
     * so only that kind gets the vex prefix in otherLabel.
     */
    public record Conflict(String ownKeyName, InputConstants.Key key, String otherName, Kind kind) {
        public Component ownLabel() {
            return Component.m_237115_(ownKeyName);
        }

        public Component otherLabel() {
            return switch (kind) {
                case VEX -> Component.m_237115_("key.conflict.customsoul.vex." + otherName);
                default -> Component.m_237115_(otherName);
            };
        }

        /**
         * The translation key comes from the lowercased kind, e.g. OTHER_MOD gives
         * message.customsoul.key_conflict.other_mod, with both labels and key.m_84875_() as
         * arguments.
         */
        public Component message() {
            return Component.m_237110_(
                    "message.customsoul.key_conflict." + kind.name().toLowerCase(Locale.ROOT),
                    ownLabel(), otherLabel(), key.m_84875_());
        }
    }

    /** 本 mod 的键。 */
    public static List<KeyMapping> ourMappings() {
        return List.of(ClientKeyMappings.OPEN_AGENT_MANAGER, ClientKeyMappings.OPEN_RESOURCE_CENTER,
                ClientKeyMappings.OPEN_CONFIG, ClientKeyMappings.VOICE_INPUT);
    }

    public static boolean vexLoaded() {
        return ModList.get().isLoaded("verity_extended") || ModList.get().isLoaded("verity");
    }

    /**
     * Returns an empty list while the client or its options are missing; otherwise one mapping can
     * yield several Conflicts, one for each pass that finds a clash.
     */
    public static List<Conflict> detect() {
        List<Conflict> conflicts = new ArrayList<>();
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null || minecraft.f_91066_ == null) {
            return conflicts;
        }
        List<KeyMapping> ours = ourMappings();
        // 1) 自身（本 mod）冲突
        Map<InputConstants.Key, String> seen = new LinkedHashMap<>();
        for (KeyMapping mapping : ours) {
            if (mapping.m_90862_()) {
                continue; // 未绑定不入表，避免所有未绑定键恒定匹配
            }
            // put returns the name already stored for the key, so with three mappings on one key
            // the second reports against the first and the third against the second.
            String previous = seen.put(mapping.getKey(), mapping.m_90860_());
            if (previous != null) {
                conflicts.add(new Conflict(mapping.m_90860_(), mapping.getKey(), previous, Kind.SELF));
            }
        }
        // 2) 与其他 mod（非本分类）互撞
        KeyMapping[] all = minecraft.f_91066_.f_92059_;
        if (all != null) {
            for (KeyMapping mapping : ours) {
                if (mapping.m_90862_()) {
                    continue;
                }
                for (KeyMapping other : all) {
                    if (other == null || other.m_90862_() || CATEGORY.equals(other.m_90858_())) {
                        continue;
                    }
                    if (other.getKey().equals(mapping.getKey())) {
                        conflicts.add(new Conflict(mapping.m_90860_(), mapping.getKey(), other.m_90860_(), Kind.OTHER_MOD));
                    }
                }
            }
        }
        // 3) 与 Verity Extended 真实默认撞键
        if (vexLoaded()) {
            for (KeyMapping mapping : ours) {
                if (mapping.m_90862_()) {
                    continue;
                }
                // Only m_84873_() is looked up among the GLFW codes in VEX_DEFAULTS, so the key's
                // type is not compared.
                String owner = VEX_DEFAULTS.get(mapping.getKey().m_84873_());
                if (owner != null) {
                    conflicts.add(new Conflict(mapping.m_90860_(), mapping.getKey(), owner, Kind.VEX));
                }
            }
        }
        return conflicts;
    }

    /** 给定键是否正好是某个 VEX 默认键（空值或未绑定键返回 false）。 */
    public static boolean defaultCollidesWithVex(InputConstants.Key key) {
        // Unlike detect, this does not check whether Verity Extended is loaded.
        return key != null && !key.equals(InputConstants.f_84822_) && VEX_DEFAULTS.containsKey(key.m_84873_());
    }

    public enum Kind {
        SELF,
        VEX,
        OTHER_MOD
    }
}
