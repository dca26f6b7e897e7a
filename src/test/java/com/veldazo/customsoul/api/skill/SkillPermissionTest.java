package com.veldazo.customsoul.api.skill;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** ComposedSkill folds its steps' permissions with strictest(): NONE < OWNER < OP. */
class SkillPermissionTest {

    @Test
    void strictestKeepsTheMoreRestrictiveInEitherOrder() {
        assertEquals(SkillPermission.OWNER, SkillPermission.OWNER.strictest(SkillPermission.NONE));
        assertEquals(SkillPermission.OWNER, SkillPermission.NONE.strictest(SkillPermission.OWNER));
        assertEquals(SkillPermission.OP, SkillPermission.OWNER.strictest(SkillPermission.OP));
        assertEquals(SkillPermission.OP, SkillPermission.OP.strictest(SkillPermission.OWNER));
        assertEquals(SkillPermission.NONE, SkillPermission.NONE.strictest(null));
    }
}
