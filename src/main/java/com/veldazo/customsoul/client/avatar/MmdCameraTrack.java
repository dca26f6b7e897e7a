/*
 * Converts a camera pose from a motion clip into yaw, pitch, roll and field-of-view values in
 * degrees, returning null for a null pose or non-finite rotation.
 */
package com.veldazo.customsoul.client.avatar;

import com.veldazo.customsoul.mmd.VmdClip;

public final class MmdCameraTrack {
    private static final float MIN_FOV = 30.0F;
    private static final float MAX_FOV = 110.0F;

    private MmdCameraTrack() {
    }

    public record Angles(float yaw, float pitch, float roll, float fov) {
    }

    public static Angles toMinecraft(VmdClip.CameraPose pose) {
        if (pose == null) {
            return null;
        }
        float[] rotation = pose.rotation();
        // Missing components default to 0, so a short or null rotation array still yields angles.
        float rx = rotation != null && rotation.length > 0 ? rotation[0] : 0.0F;
        float ry = rotation != null && rotation.length > 1 ? rotation[1] : 0.0F;
        float rz = rotation != null && rotation.length > 2 ? rotation[2] : 0.0F;
        if (!Float.isFinite(rx) || !Float.isFinite(ry) || !Float.isFinite(rz)) {
            return null;
        }

        // Rotation is read in radians; yaw is negated, so ry = π/2 gives -90, while pitch is
        // clamped to ±90 and roll is only wrapped.
        float yaw = wrapDegrees(-(float) Math.toDegrees(ry));
        float pitch = clamp((float) Math.toDegrees(rx), -90.0F, 90.0F);
        float roll = wrapDegrees((float) Math.toDegrees(rz));
        float fov = pose.viewAngle();
        // A non-finite view angle or one of at most 1 falls back to 70 before the 30 to 110 clamp.
        if (!Float.isFinite(fov) || fov <= 1.0F) {
            fov = 70.0F;
        }
        return new Angles(yaw, pitch, roll, clamp(fov, MIN_FOV, MAX_FOV));
    }

    /**
     * Returns values in (-180, 180]: 540 gives 180, -190 gives 170, -540 gives 180, and non-finite
     * input gives 0.
     */
    public static float wrapDegrees(float value) {
        if (!Float.isFinite(value)) {
            return 0.0F;
        }
        float wrapped = value % 360.0F;
        if (wrapped > 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped <= -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    /**
     * Non-finite input yields the minimum instead of passing NaN or infinity on.
     */
    private static float clamp(float value, float minimum, float maximum) {
        if (!Float.isFinite(value)) {
            return minimum;
        }
        return Math.max(minimum, Math.min(maximum, value));
    }
}
