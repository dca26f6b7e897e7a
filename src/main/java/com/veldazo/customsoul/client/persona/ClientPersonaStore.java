/*
 * Caches the persona and portrait bytes sent for each agent and tracks which agents have a request
 * in flight. beginRequest marks an agent as pending, accept stores the answer and removes the
 * mark, and each stored snapshot carries a revision that portrait textures use to detect new data.
 */
package com.veldazo.customsoul.client.persona;

import com.veldazo.customsoul.persona.Persona;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class ClientPersonaStore {
    private static final Map<UUID, Snapshot> PERSONAS = new ConcurrentHashMap<>();
    private static final Set<UUID> REQUESTED = ConcurrentHashMap.newKeySet();
    private static final AtomicLong REVISION = new AtomicLong();

    private ClientPersonaStore() {
    }

    public static boolean beginRequest(UUID agentId) {
        // Returns true only for the first call per agent until accept or clear removes the mark,
        // so one request is sent at a time; a null id always returns false.
        return agentId != null && REQUESTED.add(agentId);
    }

    public static void accept(UUID agentId, Persona persona, byte[] portraitData, boolean success, String statusCode) {
        if (agentId == null) {
            return;
        }
        REQUESTED.remove(agentId);
        // A null persona is replaced by the default one, so stored snapshots always hold a
        // persona.
        Persona safe = persona == null ? Persona.defaultPersona() : persona;
        byte[] portrait = portraitData == null ? new byte[0] : portraitData.clone();
        PERSONAS.put(agentId, new Snapshot(safe, portrait, success, statusCode == null ? "" : statusCode, REVISION.incrementAndGet()));
    }

    public static Optional<Snapshot> snapshot(UUID agentId) {
        return Optional.ofNullable(PERSONAS.get(agentId));
    }

    public static Optional<Persona> persona(UUID agentId) {
        return snapshot(agentId).map(Snapshot::persona);
    }

    public static boolean has(UUID agentId) {
        return PERSONAS.containsKey(agentId);
    }

    public static void clear() {
        PERSONAS.clear();
        REQUESTED.clear();
        REVISION.incrementAndGet();
    }

    public record Snapshot(Persona persona, byte[] portraitData, boolean success, String statusCode, long revision) {
        /**
         * Copies the bytes in and again in the accessor, so no caller can change the stored
         * portrait.
         */
        public Snapshot {
            portraitData = portraitData == null ? new byte[0] : portraitData.clone();
        }

        @Override
        public byte[] portraitData() {
            return portraitData.clone();
        }
    }
}
