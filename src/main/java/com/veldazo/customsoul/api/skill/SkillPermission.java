package com.veldazo.customsoul.api.skill;

/**
 * Who may run a skill. NONE needs no check, OWNER needs the online player who owns the agent, OP
 * needs an online player with permission level 2. Declared from the least to the most
 * restrictive, and strictest() relies on that order.
 */
public enum SkillPermission {
    NONE,
    OWNER,
    OP;

    /**
     * Returns the more restrictive of this and other. A null other leaves this unchanged.
     */
    public SkillPermission strictest(SkillPermission other) {
        if (other == null) {
            return this;
        }
        return other.ordinal() > ordinal() ? other : this;
    }
}
