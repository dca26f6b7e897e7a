// Stand-in for the host (net.minecraftforge.client.event.ViewportEvent), written for this project; not the real host code.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

/** Posted on the Forge bus for each rendered frame, while the camera is set up. */
public abstract class ViewportEvent extends Event {
    private final double partialTick;

    protected ViewportEvent() {
        this(0.0D);
    }

    protected ViewportEvent(double partialTick) {
        this.partialTick = partialTick;
    }

    public double getPartialTick() {
        return partialTick;
    }

    /** The camera's yaw, pitch and roll for this frame; listeners may change them. */
    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw;
        private float pitch;
        private float roll;

        protected ComputeCameraAngles() {
            this(0.0D, 0.0F, 0.0F, 0.0F);
        }

        public ComputeCameraAngles(double partialTick, float yaw, float pitch, float roll) {
            super(partialTick);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() {
            return yaw;
        }

        public float getPitch() {
            return pitch;
        }

        public float getRoll() {
            return roll;
        }

        public void setPitch(float value) {
            pitch = value;
        }

        public void setRoll(float value) {
            roll = value;
        }

        public void setYaw(float value) {
            yaw = value;
        }
    }

    /** The field of view for this frame; usedConfiguredFov tells whether it comes from the options. */
    public static class ComputeFov extends ViewportEvent {
        private final boolean usedConfiguredFov;
        private double fov;

        protected ComputeFov() {
            this(0.0D, 70.0D, true);
        }

        public ComputeFov(double partialTick, double fov, boolean usedConfiguredFov) {
            super(partialTick);
            this.fov = fov;
            this.usedConfiguredFov = usedConfiguredFov;
        }

        public double getFOV() {
            return fov;
        }

        public void setFOV(double value) {
            fov = value;
        }

        public boolean usedConfiguredFov() {
            return usedConfiguredFov;
        }
    }
}
