/*
 * Holds the latest build status received on the client as one immutable Snapshot, swapped in
 * through a volatile field. The revision number grows on every accept and clear, so readers can
 * tell that something changed. A blank or LOADED action code updates only the status and keeps the
 * previous action, count and timestamp.
 */
package com.veldazo.customsoul.client.build;

import com.veldazo.customsoul.build.BuildStatus;

import java.util.concurrent.atomic.AtomicLong;

public final class ClientBuildStore {
    private static final AtomicLong REVISION = new AtomicLong();
    private static volatile Snapshot snapshot = new Snapshot(BuildStatus.idle(0), "", 0, 0L, 0L);

    private ClientBuildStore() {}

    public static void accept(BuildStatus buildStatus, String actionCode, int resultCount) {
        Snapshot current = snapshot;
        String action = actionCode == null ? "" : actionCode.strip();
        // For example, accept(status, "LOADED", 5) after an earlier action keeps that action's
        // code, count and time, but still takes the new status and a new revision.
        boolean meaningfulAction = !action.isBlank() && !"LOADED".equals(action);
        snapshot = new Snapshot(
            buildStatus == null ? BuildStatus.idle(0) : buildStatus,
            meaningfulAction ? action : current.actionCode(),
            meaningfulAction ? Math.max(0, resultCount) : current.actionCount(),
            meaningfulAction ? System.currentTimeMillis() : current.actionAt(),
            REVISION.incrementAndGet());
    }

    public static Snapshot snapshot() {
        return snapshot;
    }

    public static void clear() {
        snapshot = new Snapshot(BuildStatus.idle(0), "", 0, 0L, REVISION.incrementAndGet());
    }

    public record Snapshot(
        BuildStatus status,
        String actionCode,
        int actionCount,
        long actionAt,
        long revision) {
        /**
         * A null status becomes idle(0), a null code becomes an empty code, and a negative count
         * becomes 0.
         */
        public Snapshot {
            status = status == null ? BuildStatus.idle(0) : status;
            actionCode = actionCode == null ? "" : actionCode;
            actionCount = Math.max(0, actionCount);
        }

        /**
         * True when an action is recorded and no more than windowMs have passed since it; a
         * negative window counts as zero. After clear, actionAt is 0 but the code is blank, so
         * this returns false.
         */
        public boolean hasRecentAction(long now, long windowMs) {
            return !actionCode.isBlank() && now - actionAt <= Math.max(0L, windowMs);
        }
    }
}
