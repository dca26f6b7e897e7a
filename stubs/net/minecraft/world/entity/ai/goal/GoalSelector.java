// Stand-in for the host (net.minecraft.world.entity.ai.goal.GoalSelector), written for this project; not the real host code.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Runs goals by priority (lower first); a goal takes flags from running goals of a lower priority only. */
public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    public GoalSelector() {
    }

    public void m_25352_(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(entry -> entry.priority));
    }

    /**
     * Unlike the game, there are no disabled flags here, and every running goal can be displaced
     * by a goal with a smaller priority number.
     */
    public void tick() {
        for (Entry entry : entries) {
            if (entry.running && !entry.goal.m_8045_()) {
                entry.running = false;
                entry.goal.m_8041_();
            }
        }
        for (Entry entry : entries) {
            if (entry.running || !canTakeFlags(entry) || !entry.goal.m_8036_()) {
                continue;
            }
            for (Entry other : entries) {
                if (other.running && !Collections.disjoint(other.goal.flags(), entry.goal.flags())) {
                    other.running = false;
                    other.goal.m_8041_();
                }
            }
            entry.running = true;
            entry.goal.m_8056_();
        }
        for (Entry entry : entries) {
            if (entry.running) {
                entry.goal.m_8037_();
            }
        }
    }

    private boolean canTakeFlags(Entry entry) {
        for (Entry other : entries) {
            if (other != entry && other.running && other.priority <= entry.priority
                    && !Collections.disjoint(other.goal.flags(), entry.goal.flags())) {
                return false;
            }
        }
        return true;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
