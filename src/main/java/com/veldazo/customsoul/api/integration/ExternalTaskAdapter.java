/*
 * Adapter contract: an id, the mod id it targets, and the skills it contributes.
 */
package com.veldazo.customsoul.api.integration;

import com.veldazo.customsoul.api.skill.Skill;

import java.util.Collection;

public interface ExternalTaskAdapter {
    String adapterId();
    String targetModId();
    Collection<Skill> skills();
}
