/*
 * Counts feedings and turns the count into a size scale of 1.0 plus 0.1 per feed, so 25 feeds give
 * 3.5, with a cap of 16.0 reached at 150 feeds.
 */
package com.veldazo.customsoul.entity;

public final class FeedingGrowth {
    private static final float SCALE_PER_FEED = 0.10F;
    private static final float MAX_SCALE = 16.0F;

    private FeedingGrowth() {
    }

    public static int nextFeedCount(int current) {
        if (current == Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        return Math.max(0, current) + 1;
    }

    public static float scaleForFeedCount(int feedCount) {
        double scale = 1.0D + Math.max(0, feedCount) * (double) SCALE_PER_FEED;
        return (float) Math.min(MAX_SCALE, scale);
    }
}
