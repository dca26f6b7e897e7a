/*
 * Agent creation options whose compact constructor replaces null or blank values with defaults.
 */
package com.veldazo.customsoul.api.agent;

import java.util.Set;
import java.util.UUID;

public record AgentCreateOptions(
        UUID ownerUuid,
        String instanceName,
        String avatarId,
        String personaId,
        Set<String> enabledSkills
) {
    public AgentCreateOptions {
        // A name of "  " becomes "Agent"; avatar and persona ids fall back alike.
        instanceName = instanceName != null && !instanceName.isBlank() ? instanceName : "Agent";
        avatarId = avatarId != null && !avatarId.isBlank() ? avatarId : "customsoul:default";
        personaId = personaId != null && !personaId.isBlank() ? personaId : "customsoul:default";
        // Null skills become an empty set; otherwise Set.copyOf makes an immutable copy.
        enabledSkills = enabledSkills == null ? Set.of() : Set.copyOf(enabledSkills);
    }
}
