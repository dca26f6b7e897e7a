/*
 * Keeps each agent's client-side dialogue: the history of user and assistant lines, the current
 * request id, its state and any failure text. beginRequest pins a locally started request, accept
 * applies state messages while dropping those for retired or unrelated requests, and
 * replaceHistory merges a full history into the local one. Sessions live in a concurrent map, and
 * every read or write of a session happens while holding that session's lock.
 */
package com.veldazo.customsoul.client.dialogue;

import com.veldazo.customsoul.brain.DialogueHistoryEntry;
import com.veldazo.customsoul.network.CustomSoulNetwork;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientDialogueStore {
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();

    private ClientDialogueStore() {
    }

    /**
     * A new id retires the previous one as stale, so late messages for it are ignored; repeating
     * the current id only resets the state to ACCEPTED and clears the status text.
     */
    public static void beginRequest(UUID agentId, UUID requestId) {
        Session session = SESSIONS.computeIfAbsent(agentId, ignored -> new Session());
        synchronized (session) {
            if (!session.requestId.equals(requestId)) {
                if (!session.requestId.equals(Session.EMPTY_REQUEST)) {
                    session.staleRequestIds.add(session.requestId);
                    trimStale(session);
                }
                session.requestId = requestId;
            }
            session.state = CustomSoulNetwork.DialogueState.ACCEPTED;
            session.statusText = "";
            // Pinning makes accept refuse a different request's ACCEPTED message while this one is
            // still ACCEPTED or RUNNING.
            session.requestPinned = true;
        }
    }

    /**
     * Example: after beginRequest(agent, A), an ACCEPTED message for B is dropped while A is
     * active; once A is COMPLETED, B is adopted and A becomes stale.
     */
    public static void accept(CustomSoulNetwork.AgentDialogueState message) {
        Session session = SESSIONS.computeIfAbsent(message.agentId(), ignored -> new Session());
        synchronized (session) {
            // Messages for a retired request are dropped before any state changes.
            if (session.staleRequestIds.contains(message.requestId())) {
                return;
            }
            if (message.state() == CustomSoulNetwork.DialogueState.ACCEPTED) {
                if (!session.requestId.equals(message.requestId())) {
                    // A locally started request that is still in flight keeps priority over other requests.
                    if (session.requestPinned && isActive(session.state)) {
                        return;
                    }
                    if (!session.requestId.equals(Session.EMPTY_REQUEST)) {
                        session.staleRequestIds.add(session.requestId);
                    }
                    session.requestId = message.requestId();
                    trimStale(session);
                }
            } else if (!session.requestId.equals(message.requestId())) {
                return;
            }
            session.state = message.state();
            // Status text is kept only for FAILED; every other state clears it.
            session.statusText = message.state() == CustomSoulNetwork.DialogueState.FAILED
                    ? message.text()
                    : "";
            if (message.state() == CustomSoulNetwork.DialogueState.ACCEPTED
                    && !message.text().isBlank()) {
                DialogueHistoryEntry entry = new DialogueHistoryEntry("user", message.text());
                // Skips adding a user line equal to the last entry, so a repeated ACCEPTED for the
                // same prompt is recorded once.
                if (session.entries.isEmpty()
                        || !session.entries.get(session.entries.size() - 1).equals(entry)) {
                    session.entries.add(entry);
                }
            } else if (message.state() == CustomSoulNetwork.DialogueState.COMPLETED
                    && !message.text().isBlank()) {
                session.entries.add(new DialogueHistoryEntry("assistant", message.text()));
            }
            // The pin lasts only while the request is active, so a finished or failed request lets
            // other requests take over.
            if (!isActive(message.state())) {
                session.requestPinned = false;
            }
            trim(session.entries);
        }
    }

    /**
     * The given entries come first, then every local entry not found in them by equals, in their
     * old order. Example: local [u1, a1, u2] and given [u1, a1] become [u1, a1, u2].
     */
    public static void replaceHistory(UUID agentId, List<DialogueHistoryEntry> entries) {
        Session session = SESSIONS.computeIfAbsent(agentId, ignored -> new Session());
        synchronized (session) {
            List<DialogueHistoryEntry> local = List.copyOf(session.entries);
            session.entries.clear();
            session.entries.addAll(entries);
            for (DialogueHistoryEntry entry : local) {
                if (!session.entries.contains(entry)) {
                    session.entries.add(entry);
                }
            }
            trim(session.entries);
        }
    }

    public static Snapshot snapshot(UUID agentId) {
        // Asking about an unknown agent creates an empty session in COMPLETED state, and the entry
        // list is copied so callers never see later changes.
        Session session = SESSIONS.computeIfAbsent(agentId, ignored -> new Session());
        synchronized (session) {
            return new Snapshot(List.copyOf(session.entries), session.state, session.statusText, session.requestId);
        }
    }

    public static void clear() {
        SESSIONS.clear();
    }

    private static void trim(List<DialogueHistoryEntry> entries) {
        // Keeps the newest 40 entries by dropping from the front; 41 entries lose only the first.
        while (entries.size() > 40) {
            entries.remove(0);
        }
    }

    private static boolean isActive(CustomSoulNetwork.DialogueState state) {
        return state == CustomSoulNetwork.DialogueState.ACCEPTED
                || state == CustomSoulNetwork.DialogueState.RUNNING;
    }

    private static void trimStale(Session session) {
        while (session.staleRequestIds.size() > 16) {
            // Set order is insertion order, so the oldest retired ids are dropped first, keeping
            // at most 16.
            session.staleRequestIds.remove(session.staleRequestIds.iterator().next());
        }
    }

    public record Snapshot(List<DialogueHistoryEntry> entries, CustomSoulNetwork.DialogueState state, String statusText, UUID requestId) {
    }

    private static final class Session {
        /**
         * Marks a session with no request yet; it is never added to the stale set.
         */
        private static final UUID EMPTY_REQUEST = new UUID(0L, 0L);

        private final List<DialogueHistoryEntry> entries = new ArrayList<>();
        private final LinkedHashSet<UUID> staleRequestIds = new LinkedHashSet<>();
        private CustomSoulNetwork.DialogueState state = CustomSoulNetwork.DialogueState.COMPLETED;
        private String statusText = "";
        private UUID requestId = EMPTY_REQUEST;
        private boolean requestPinned;
    }
}
