// Stand-in for Minecraft's goal selector: runs goals by priority, a better goal taking the controls of a worse one.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.List;

public class GoalSelector {
    private final List<Wrapped> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Wrapped(priority, goal));
        goals.sort((a, b) -> Integer.compare(a.priority, b.priority));
    }

    public void tick() {
        for (Wrapped w : goals)
            if (w.running && !w.goal.canContinueToUse()) {
                w.running = false;
                w.goal.stop();
            }
        for (Wrapped w : goals) {
            // Every goal may be interrupted here. Minecraft lets a goal refuse interruption.
            if (w.running || !free(w) || !w.goal.canUse()) continue;
            for (Wrapped o : goals)
                if (o.running && o.sharesFlags(w)) {
                    o.running = false;
                    o.goal.stop();
                }
            w.running = true;
            w.goal.start();
        }
        for (Wrapped w : goals) if (w.running) w.goal.tick();
    }

    /** No running goal of the same or better priority holds one of its controls. */
    private boolean free(Wrapped w) {
        for (Wrapped o : goals) if (o.running && o.sharesFlags(w) && o.priority <= w.priority) return false;
        return true;
    }

    private static final class Wrapped {
        final int priority;
        final Goal goal;
        boolean running;

        Wrapped(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }

        boolean sharesFlags(Wrapped o) {
            for (Goal.Flag f : goal.getFlags()) if (o.goal.getFlags().contains(f)) return true;
            return false;
        }
    }
}
