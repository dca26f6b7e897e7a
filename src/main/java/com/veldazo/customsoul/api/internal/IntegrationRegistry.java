/*
 * Activates external task adapters whose target mod is loaded, pushing their skills into the
 * shared SkillRegistry and keeping them in registration order.
 */
package com.veldazo.customsoul.api.internal;

import com.veldazo.customsoul.api.integration.ExternalTaskAdapter;
import com.veldazo.customsoul.api.integration.IntegrationApi;
import com.veldazo.customsoul.skill.SkillRegistry;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.ModList;

public final class IntegrationRegistry implements IntegrationApi {
    private final Map<String, ExternalTaskAdapter> active = new LinkedHashMap<>();
    @Override public synchronized boolean register(ExternalTaskAdapter adapter) {
        // Malformed or already-active adapters throw, while an unloaded target mod just returns
        // false and records nothing, so the same adapter can be registered again later.
        if (adapter == null || adapter.adapterId() == null || adapter.adapterId().isBlank() || active.containsKey(adapter.adapterId())) throw new IllegalArgumentException("Invalid or duplicate adapter");
        if (adapter.targetModId() == null || !ModList.get().isLoaded(adapter.targetModId())) return false;
        // Skills are registered before the adapter is recorded, so if registerBatch throws, the id
        // stays free.
        SkillRegistry.getInstance().registerBatch(adapter.skills()); active.put(adapter.adapterId(), adapter); return true;
    }
    /**
     * Returns an ordered copy taken under the lock.
     */
    @Override public synchronized Collection<String> activeAdapterIds() { return List.copyOf(active.keySet()); }
}
