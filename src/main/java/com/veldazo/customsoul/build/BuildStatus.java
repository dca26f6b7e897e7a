package com.veldazo.customsoul.build;

/**
 * One owner's build state as the client sees it. The fields are written to the network in this
 * order: active, jobName, processed, total, undoableBlocks.
 */
public record BuildStatus(boolean active, String jobName, int processed, int total, int undoableBlocks) {
    public BuildStatus {
        // The packet writes jobName with a 64-char limit and would throw on anything longer.
        jobName = jobName == null ? "" : jobName.substring(0, Math.min(jobName.length(), 64));
    }

    public static BuildStatus idle(int undoableBlocks) {
        return new BuildStatus(false, "", 0, 0, undoableBlocks);
    }

    public boolean hasUndo() {
        return undoableBlocks > 0;
    }

    /** 0..100; 0 when there is no total. */
    public int percent() {
        if (total <= 0)
            return 0;
        return (int) (processed * 100L / total);
    }
}
