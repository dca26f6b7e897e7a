/*
 * Counts dialogue outcomes in process-wide LongAdder counters that package code bumps through the
 * package-private hooks, while snapshot sums them for readers. Latency is recorded only on
 * completion or failure, so cancelled requests never enter the average. Each counter is summed
 * separately, so a snapshot taken during updates may mix slightly different moments.
 */
package com.veldazo.customsoul.brain;

import java.util.concurrent.atomic.LongAdder;

/** 进程内聚合对话运行指标；不保存提示词、截屏或模型响应。 */
public final class DialogueMetrics {
	private static final LongAdder STARTED = new LongAdder();
	private static final LongAdder COMPLETED = new LongAdder();
	private static final LongAdder FAILED = new LongAdder();
	private static final LongAdder CANCELLED = new LongAdder();
	private static final LongAdder TOOL_CALLS = new LongAdder();
	/**
	 * Holds the summed latency of completed and failed requests only; negative inputs are clamped
	 * to zero.
	 */
	private static final LongAdder TOTAL_LATENCY_MILLIS = new LongAdder();

	private DialogueMetrics() {
	}

	static void started() {
		STARTED.increment();
	}

	static void completed(final long latencyMillis) {
		COMPLETED.increment();
		TOTAL_LATENCY_MILLIS.add(Math.max(0, latencyMillis));
	}

	static void failed(final long latencyMillis) {
		FAILED.increment();
		TOTAL_LATENCY_MILLIS.add(Math.max(0, latencyMillis));
	}

	static void cancelled() {
		CANCELLED.increment();
	}

	static void toolCalls(final int count) {
		if (count > 0) {
			TOOL_CALLS.add(count);
		}
	}

	public static Snapshot snapshot() {
		final long completed = COMPLETED.sum();
		final long failed = FAILED.sum();
		final long finished = completed + failed;
		final long totalLatency = TOTAL_LATENCY_MILLIS.sum();
		// Example: 3 finished requests totalling 900 ms average 300 ms; with none finished the
		// average is 0 instead of dividing by zero.
		return new Snapshot(
			STARTED.sum(),
			completed,
			failed,
			CANCELLED.sum(),
			TOOL_CALLS.sum(),
			finished == 0 ? 0 : totalLatency / finished);
	}

	public record Snapshot(long started, long completed, long failed, long cancelled, long toolCalls,
		long averageLatencyMillis) {
	}
}
