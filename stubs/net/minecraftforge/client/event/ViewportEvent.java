// Stand-in for the host (net.minecraftforge.client.event.ViewportEvent), written for this project; not the real host code.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class ViewportEvent extends Event {
    protected ViewportEvent() {
    }

    public double getPartialTick() {
        return 0.0D;
    }

    public static class ComputeCameraAngles extends ViewportEvent {
        protected ComputeCameraAngles() {
        }

        public void setPitch(float p0) {
        }

        public void setRoll(float p0) {
        }

        public void setYaw(float p0) {
        }
    }

    public static class ComputeFov extends ViewportEvent {
        protected ComputeFov() {
        }

        public void setFOV(double p0) {
        }

        public boolean usedConfiguredFov() {
            return false;
        }
    }
}
