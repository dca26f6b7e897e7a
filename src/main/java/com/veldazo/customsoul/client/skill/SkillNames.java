package com.veldazo.customsoul.client.skill;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

/**
 * Skill names for the screens: the translation under {@code skill.customsoul.<skill id>} when the
 * language has one, otherwise the name the skill reports.
 */
public final class SkillNames {
    private SkillNames() {
    }

    /**
     * A blank display name falls back to the id, so a button never shows an empty label.
     */
    public static Component display(String id, String displayName) {
        String key = "skill.customsoul." + id;
        if (id != null && Language.m_128107_().m_6722_(key)) {
            return Component.m_237115_(key);
        }
        return Component.m_237113_(displayName == null || displayName.isBlank()
                ? (id == null ? "" : id) : displayName);
    }
}
