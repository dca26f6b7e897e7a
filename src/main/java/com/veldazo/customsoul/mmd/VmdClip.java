/*
 * Loads a binary VMD motion into per-name bone and morph keyframe lists plus one camera keyframe
 * list, and answers pose queries at any time by interpolating between neighbouring keys. load
 * reads the header, bone, morph and camera sections in that order with bounds checks, sorts every
 * list by frame number and records the largest frame number as the clip length. Each sample method
 * converts seconds to a frame position at 30 per second, binary-searches for the surrounding pair
 * of keys and blends them with per-channel Bezier easing. The constructor keeps the given
 * collections without copying, and sampling relies on them being sorted, which load ensures before
 * construction.
 */
package com.veldazo.customsoul.mmd;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lightweight read-only runtime representation of a binary VMD motion.
 *
 * <p>Bone, morph and camera keyframes are parsed and kept sorted by frame number
 * so they can be sampled at arbitrary times; malformed data fails while loading.</p>
 */
public final class VmdClip {
    /**
     * Converts between seconds and frame positions in every sample method and in
     * getDurationSeconds, e.g. 1.5 s becomes frame position 45.
     */
    public static final float VMD_FPS = 30.0f;

    private final String sourcePath;
    private final Map<String, List<BoneFrame>> boneTracks;
    private final Map<String, List<MorphFrame>> morphTracks;
    private final List<CameraFrame> cameraFrames;
    /**
     * Largest frame number found in any track by load; it stays 0 when the file has no keyframes.
     */
    private final int totalFrames;

    /**
     * Callers building a clip directly must pass lists already sorted by frame number, because
     * findSegment binary-searches them.
     */
    public VmdClip(String sourcePath,
                   Map<String, List<BoneFrame>> boneTracks,
                   Map<String, List<MorphFrame>> morphTracks,
                   List<CameraFrame> cameraFrames,
                   int totalFrames) {
        this.sourcePath = sourcePath;
        this.boneTracks = boneTracks;
        this.morphTracks = morphTracks;
        this.cameraFrames = cameraFrames;
        this.totalFrames = totalFrames;
    }

    public String getSourcePath() { return sourcePath; }
    /**
     * Only the outer map is wrapped; the per-name lists it returns are the clip's own sorted
     * lists, so they must not be reordered or extended.
     */
    public Map<String, List<BoneFrame>> getBoneTracks() { return Collections.unmodifiableMap(boneTracks); }
    public Map<String, List<MorphFrame>> getMorphTracks() { return Collections.unmodifiableMap(morphTracks); }
    public List<CameraFrame> getCameraFrames() { return Collections.unmodifiableList(cameraFrames); }
    public boolean hasCameraTrack() { return !cameraFrames.isEmpty(); }
    public int getTotalFrames() { return totalFrames; }
    /**
     * Uses the last key's frame number, not a frame count: a clip whose last key is frame 90 lasts
     * 3.0 s.
     */
    public float getDurationSeconds() { return totalFrames / VMD_FPS; }

    /**
     * Returns null for an unknown bone. Before the first key idx is 0, so a and b are both the
     * first key with t = 0; past the last key idx equals size, so both are the last key with t =
     * 1. With keys at frames 0 and 10, time 0.25 s gives position 7.5, idx 1 and t = 0.75. The
     * easing curve comes from the later key b.
     */
    public BonePose sampleBone(String boneName, float timeSeconds) {
        List<BoneFrame> frames = boneTracks.get(boneName);
        if (frames == null || frames.isEmpty()) return null;
        float framePos = timeSeconds * VMD_FPS;
        int idx = findSegment(frames, framePos);
        BoneFrame a = frames.get(Math.max(0, idx - 1));
        BoneFrame b = frames.get(Math.min(frames.size() - 1, idx));
        float t;
        if (idx == 0) {
            t = 0.0f;
        } else if (idx >= frames.size()) {
            t = 1.0f;
        } else {
            float span = b.frameNumber - a.frameNumber;
            t = span <= 0.0001f ? 0.0f : (framePos - a.frameNumber) / span;
        }
        // Channels 0 to 2 ease the X, Y and Z position and channel 3 eases the rotation.
        float tx = bezierWeight(b.interpolation, 0, t);
        float ty = bezierWeight(b.interpolation, 1, t);
        float tz = bezierWeight(b.interpolation, 2, t);
        float tr = bezierWeight(b.interpolation, 3, t);
        float[] q = slerp(a.quat, b.quat, tr);
        float[] pos = lerp3(a.position, b.position, tx, ty, tz);
        return new BonePose(pos, q);
    }

    /**
     * Returns 0 for an unknown morph and holds the first or last weight outside the keyed range.
     * Between keys the blend is linear with no easing: weights 0 and 1 at frames 0 and 4 give 0.5
     * at position 2.
     */
    public float sampleMorph(String morphName, float timeSeconds) {
        List<MorphFrame> frames = morphTracks.get(morphName);
        if (frames == null || frames.isEmpty()) return 0.0f;
        float framePos = timeSeconds * VMD_FPS;
        int idx = findSegment(frames, framePos);
        MorphFrame a = frames.get(Math.max(0, idx - 1));
        MorphFrame b = frames.get(Math.min(frames.size() - 1, idx));
        if (idx == 0) return a.weight;
        if (idx >= frames.size()) return b.weight;
        float span = b.frameNumber - a.frameNumber;
        float t = span <= 0.0001f ? 0.0f : (framePos - a.frameNumber) / span;
        return a.weight + (b.weight - a.weight) * t;
    }

    /**
     * Returns null without camera keys and copies the nearest key outside the keyed range. Inside
     * it, channels 0 to 5 ease X, Y, Z, rotation, distance and view angle separately. The
     * perspective flag is not blended: the earlier key's flag holds while t is below 1.
     */
    public CameraPose sampleCamera(float timeSeconds) {
        if (cameraFrames.isEmpty()) return null;
        float framePos = timeSeconds * VMD_FPS;
        int idx = findSegment(cameraFrames, framePos);
        CameraFrame a = cameraFrames.get(Math.max(0, idx - 1));
        CameraFrame b = cameraFrames.get(Math.min(cameraFrames.size() - 1, idx));
        if (idx == 0) {
            return new CameraPose(a.position, a.rotation, a.distance, a.viewAngle, a.perspective);
        }
        if (idx >= cameraFrames.size()) {
            return new CameraPose(b.position, b.rotation, b.distance, b.viewAngle, b.perspective);
        }
        float span = b.frameNumber - a.frameNumber;
        float t = span <= 0.0001f ? 0.0f : (framePos - a.frameNumber) / span;
        float tx = cameraBezierWeight(b.interpolation, 0, t);
        float ty = cameraBezierWeight(b.interpolation, 1, t);
        float tz = cameraBezierWeight(b.interpolation, 2, t);
        float tr = cameraBezierWeight(b.interpolation, 3, t);
        float td = cameraBezierWeight(b.interpolation, 4, t);
        float tf = cameraBezierWeight(b.interpolation, 5, t);
        float[] position = lerp3(a.position, b.position, tx, ty, tz);
        // All three rotation axes share the rotation weight, and each takes the shorter way around
        // the circle.
        float[] rotation = new float[]{
                lerpAngle(a.rotation[0], b.rotation[0], tr),
                lerpAngle(a.rotation[1], b.rotation[1], tr),
                lerpAngle(a.rotation[2], b.rotation[2], tr)
        };
        float distance = a.distance + (b.distance - a.distance) * td;
        float viewAngle = a.viewAngle + (b.viewAngle - a.viewAngle) * tf;
        return new CameraPose(
                position,
                rotation,
                distance,
                viewAngle,
                t < 1.0f ? a.perspective : b.perspective
        );
    }

    /**
     * Upper-bound binary search that returns how many keys have a frame number at or below
     * framePos, a value in 0 to size. For keys at 0, 10 and 20, position 10 gives 2, position -1
     * gives 0 and position 25 gives 3. Equal frame numbers are all passed over.
     */
    private static <T extends Frame> int findSegment(List<T> frames, float framePos) {
        int lo = 0;
        int hi = frames.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            T frame = frames.get(mid);
            int n = readFrameNumber(frame);
            if (n <= framePos) lo = mid + 1;
            else hi = mid;
        }
        return lo;
    }

    private static int readFrameNumber(Frame f) {
        return f.frameNumber();
    }

    /**
     * Spherical interpolation between two unit quaternions stored with w last.
     */
    private static float[] slerp(float[] q1, float[] q2, float t) {
        float[] a = normalizeQuaternion(q1);
        float[] b = normalizeQuaternion(q2);
        float dot = a[0] * b[0] + a[1] * b[1] + a[2] * b[2] + a[3] * b[3];
        // q and -q give the same rotation, so flipping b keeps the blend on the shorter arc. The
        // flip touches only the copy returned by normalizeQuaternion, never the keyframe's array.
        if (dot < 0.0f) {
            b[0] = -b[0]; b[1] = -b[1]; b[2] = -b[2]; b[3] = -b[3];
            dot = -dot;
        }
        // Rounding can push the dot product just past 1, which would make acos return NaN.
        dot = Math.max(-1.0f, Math.min(1.0f, dot));
        // For nearly equal rotations sin(theta0) is tiny, so a normalized linear blend replaces
        // the sine weights.
        if (dot > 0.9995f) {
            return normalizeQuaternion(new float[]{
                    a[0] + t * (b[0] - a[0]),
                    a[1] + t * (b[1] - a[1]),
                    a[2] + t * (b[2] - a[2]),
                    a[3] + t * (b[3] - a[3])
            });
        }
        float theta0 = (float) Math.acos(dot);
        float sin0 = (float) Math.sin(theta0);
        if (Math.abs(sin0) < 1.0e-6f) return a;
        float s1 = (float) Math.sin((1.0f - t) * theta0) / sin0;
        float s2 = (float) Math.sin(t * theta0) / sin0;
        return normalizeQuaternion(new float[]{
                a[0] * s1 + b[0] * s2,
                a[1] * s1 + b[1] * s2,
                a[2] * s1 + b[2] * s2,
                a[3] * s1 + b[3] * s2
        });
    }

    /**
     * Always returns a new array. A zero, tiny or non-finite length yields the identity quaternion
     * (0, 0, 0, 1).
     */
    private static float[] normalizeQuaternion(float[] q) {
        float normSquared = q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3];
        if (!Float.isFinite(normSquared) || normSquared < 1.0e-12f) {
            return new float[]{0.0f, 0.0f, 0.0f, 1.0f};
        }
        float inv = 1.0f / (float) Math.sqrt(normSquared);
        return new float[]{q[0] * inv, q[1] * inv, q[2] * inv, q[3] * inv};
    }

    private static float bezierWeight(byte[] interpolation, int channel, float time) {
        // Without a full 16-byte table the weight is plain linear time. The weight is 0 at or
        // before the start and 1 at or after the end. The bytes at channel, channel + 4, channel +
        // 8 and channel + 12 are read as x1, y1, x2 and y2.
        if (interpolation == null || interpolation.length < 16 || time <= 0.0f) return Math.max(0.0f, time);
        if (time >= 1.0f) return 1.0f;
        // Each byte is scaled by 127, so 0..127 maps to 0..1; a byte such as 200 gives 1.57, and
        // solveBezier then falls back to linear time.
        return solveBezier(
                time,
                unsigned(interpolation[channel]) / 127.0f,
                unsigned(interpolation[channel + 4]) / 127.0f,
                unsigned(interpolation[channel + 8]) / 127.0f,
                unsigned(interpolation[channel + 12]) / 127.0f
        );
    }

    /**
     * Camera interpolation stores six channels (X, Y, Z, rotation, distance, view angle) as four
     * consecutive bytes each, in the order x1, x2, y1, y2. That is why 24 bytes are required.
     */
    private static float cameraBezierWeight(byte[] interpolation, int channel, float time) {
        if (interpolation == null || interpolation.length < 24 || time <= 0.0f) return Math.max(0.0f, time);
        if (time >= 1.0f) return 1.0f;
        // Channel 5 (view angle), for example, reads bytes 20 to 23. The argument order below
        // swaps the middle two bytes so solveBezier receives x1, y1, x2, y2.
        int offset = channel * 4;
        return solveBezier(
                time,
                unsigned(interpolation[offset]) / 127.0f,
                unsigned(interpolation[offset + 2]) / 127.0f,
                unsigned(interpolation[offset + 1]) / 127.0f,
                unsigned(interpolation[offset + 3]) / 127.0f
        );
    }

    /**
     * Maps time onto an easing curve from (0,0) to (1,1) with control points (x1,y1) and (x2,y2).
     * Twelve halvings find the curve parameter whose x is close to time, to within 1/4096, and the
     * curve's y there is returned. Any control value outside 0..1 gives linear time. When x1 = y1
     * and x2 = y2 the curve is the diagonal, so the result is about time.
     */
    private static float solveBezier(float time, float x1, float y1, float x2, float y2) {
        if (x1 < 0 || x1 > 1 || x2 < 0 || x2 > 1 || y1 < 0 || y1 > 1 || y2 < 0 || y2 > 1) return time;
        float lo = 0.0f;
        float hi = 1.0f;
        for (int i = 0; i < 12; i++) {
            float u = (lo + hi) * 0.5f;
            float x = cubicBezier(u, x1, x2);
            if (x < time) lo = u;
            else hi = u;
        }
        return cubicBezier((lo + hi) * 0.5f, y1, y2);
    }

    /**
     * Wraps the difference into -pi..pi so the blend takes the short way round. With a = 3.0 and b
     * = -3.0, delta becomes about 0.283 rather than -6.0, and the midpoint is about 3.14 rather
     * than 0. The result is not wrapped back into range.
     */
    private static float lerpAngle(float a, float b, float t) {
        float delta = b - a;
        while (delta > Math.PI) delta -= (float) (Math.PI * 2.0);
        while (delta < -Math.PI) delta += (float) (Math.PI * 2.0);
        return a + delta * t;
    }

    private static int unsigned(byte value) {
        return value & 0xff;
    }

    /**
     * One coordinate of a cubic Bezier whose end points are 0 and 1; the start point's term is
     * zero and drops out.
     */
    private static float cubicBezier(float t, float p1, float p2) {
        float inv = 1.0f - t;
        return 3.0f * inv * inv * t * p1 + 3.0f * inv * t * t * p2 + t * t * t;
    }

    /**
     * Each axis uses its own eased weight, so X, Y and Z can follow different curves.
     */
    private static float[] lerp3(float[] a, float[] b, float tx, float ty, float tz) {
        return new float[]{
                a[0] + (b[0] - a[0]) * tx,
                a[1] + (b[1] - a[1]) * ty,
                a[2] + (b[2] - a[2]) * tz
        };
    }

    /**
     * The compact constructor clones each array, so later changes to the caller's buffers do not
     * reach the key. A null array throws NullPointerException.
     */
    public record BoneFrame(int frameNumber, float[] position, float[] quat, byte[] interpolation) implements Frame {
        public BoneFrame {
            position = position.clone();
            quat = quat.clone();
            interpolation = interpolation.clone();
        }
    }
    /**
     * Lets findSegment search bone, morph and camera keys alike.
     */
    public interface Frame { int frameNumber(); }
    public record MorphFrame(int frameNumber, float weight) implements Frame {}
    public record CameraFrame(int frameNumber, float distance, float[] position, float[] rotation,
                              byte[] interpolation, int viewAngle, boolean perspective) implements Frame {
        public CameraFrame {
            position = position.clone();
            rotation = rotation.clone();
            interpolation = interpolation.clone();
        }
    }
    public record CameraPose(float[] position, float[] rotation, float distance, float viewAngle,
                             boolean perspective) {
        /**
         * Clamped camera samples pass a key's own arrays, and cloning here keeps the returned pose
         * from sharing them.
         */
        public CameraPose {
            position = position.clone();
            rotation = rotation.clone();
        }
    }
    /**
     * No copy is made because sampleBone always builds fresh arrays for its pose.
     */
    public record BonePose(float[] position, float[] quaternion) {}

    /**
     * After a 30-byte ASCII header, the file holds a model name whose width depends on the
     * version. Then come a bone count and 111-byte bone keys, an optional morph section of 23-byte
     * keys and an optional camera section of 61-byte keys, all little-endian. The model name is
     * read only to skip it.
     */
    public static VmdClip load(Path path) throws IOException {
        byte[] data = Files.readAllBytes(path);
        ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (buf.remaining() < 30) throw new IOException("VMD header is too short: " + path);

        byte[] headerBytes = new byte[30];
        buf.get(headerBytes);
        // NUL padding is removed before the prefix and version checks, so a header such as
        // "Vocaloid Motion Data 0002" selects a 20-byte model name.
        String header = new String(headerBytes, StandardCharsets.US_ASCII).replace("\0", "").trim();
        if (!header.startsWith("Vocaloid Motion Data")) {
            throw new IOException("Invalid VMD magic: " + header);
        }
        int modelNameLen;
        if (header.contains("0002")) modelNameLen = 20;
        else if (header.contains("0001")) modelNameLen = 10;
        else throw new IOException("Unsupported VMD version: " + header);
        if (buf.remaining() < modelNameLen) throw new IOException("VMD ended before the model name");
        byte[] modelNameBytes = new byte[modelNameLen];
        buf.get(modelNameBytes);

        if (buf.remaining() < 4) throw new IOException("VMD ended before the bone count");
        int boneCount = buf.getInt();
        if (boneCount < 0 || boneCount > 1_000_000) {
            throw new IOException("Invalid VMD bone keyframe count: " + boneCount);
        }

        Map<String, List<BoneFrame>> boneTracks = new HashMap<>();
        for (int i = 0; i < boneCount; i++) {
            // Checking the size before each key turns a truncated file into an IOException rather
            // than a BufferUnderflowException from the reads.
            if (buf.remaining() < 111) {
                throw new IOException("VMD ended inside bone keyframes (" + i + "/" + boneCount + "）");
            }
            byte[] nameBytes = new byte[15];
            buf.get(nameBytes);
            String name = decodeShiftJis(nameBytes).trim();
            int frameNumber = buf.getInt();
            float px = buf.getFloat();
            float py = buf.getFloat();
            float pz = buf.getFloat();
            float qx = buf.getFloat();
            float qy = buf.getFloat();
            float qz = buf.getFloat();
            float qw = buf.getFloat();
            byte[] interpolation = new byte[64];
            buf.get(interpolation);

            // Keys are grouped by trimmed name in file order; the sort near the end orders them.
            boneTracks.computeIfAbsent(name, k -> new ArrayList<>())
                    .add(new BoneFrame(frameNumber, new float[]{px, py, pz},
                            new float[]{qx, qy, qz, qw}, interpolation));
        }

        Map<String, List<MorphFrame>> morphTracks = new HashMap<>();
        // A file that ends after the bone section loads with empty morph and camera tracks.
        if (buf.remaining() >= 4) {
            int morphCount = buf.getInt();
            if (morphCount < 0 || morphCount > 1_000_000) {
                throw new IOException("Invalid VMD morph keyframe count: " + morphCount);
            }
            // The whole morph section is size-checked at once, in long arithmetic, so the loop
            // needs no check per key.
            if ((long) morphCount * 23L > buf.remaining()) {
                throw new IOException("Incomplete VMD morph keyframe data: " + morphCount);
            }
            for (int i = 0; i < morphCount; i++) {
                byte[] nameBytes = new byte[15];
                buf.get(nameBytes);
                String name = decodeShiftJis(nameBytes).trim();
                int frameNumber = buf.getInt();
                float weight = buf.getFloat();
                morphTracks.computeIfAbsent(name, k -> new ArrayList<>())
                        .add(new MorphFrame(frameNumber, weight));
            }
        }

        List<CameraFrame> cameraFrames = new ArrayList<>();
        if (buf.remaining() >= 4) {
            // The camera count is read unsigned, so a count with its top bit set becomes a large
            // positive number that fails the limit. The size check uses whole 61-byte keys.
            long cameraCount = Integer.toUnsignedLong(buf.getInt());
            if (cameraCount > 1_000_000L || cameraCount > buf.remaining() / 61L) {
                throw new IOException("Invalid or incomplete VMD camera keyframes: " + cameraCount);
            }
            for (int i = 0; i < (int) cameraCount; i++) {
                int frameNumber = buf.getInt();
                float distance = buf.getFloat();
                float px = buf.getFloat();
                float py = buf.getFloat();
                float pz = buf.getFloat();
                float rx = buf.getFloat();
                float ry = buf.getFloat();
                float rz = buf.getFloat();
                byte[] interpolation = new byte[24];
                buf.get(interpolation);
                // The view angle is read unsigned and capped at 179 before being narrowed to int.
                long viewAngle = Integer.toUnsignedLong(buf.getInt());
                boolean perspective = buf.get() == 0;
                cameraFrames.add(new CameraFrame(
                        frameNumber, distance, new float[]{px, py, pz},
                        new float[]{rx, ry, rz}, interpolation,
                        (int) Math.min(179L, viewAngle), perspective
                ));
            }
        }

        // Any sections after the camera keyframes are ignored.

        int total = 0;
        // List.sort is stable, so keys that share a frame number keep their file order. The
        // running maximum starts at 0, so negative frame numbers never lower the total.
        for (List<BoneFrame> track : boneTracks.values()) {
            track.sort((x, y) -> Integer.compare(x.frameNumber, y.frameNumber));
            if (!track.isEmpty()) total = Math.max(total, track.get(track.size() - 1).frameNumber);
        }
        for (List<MorphFrame> track : morphTracks.values()) {
            track.sort((x, y) -> Integer.compare(x.frameNumber, y.frameNumber));
            if (!track.isEmpty()) total = Math.max(total, track.get(track.size() - 1).frameNumber);
        }
        cameraFrames.sort((x, y) -> Integer.compare(x.frameNumber, y.frameNumber));
        if (!cameraFrames.isEmpty()) {
            total = Math.max(total, cameraFrames.get(cameraFrames.size() - 1).frameNumber);
        }
        return new VmdClip(path.toString(), boneTracks, morphTracks, cameraFrames, total);
    }

    /**
     * Trailing NUL padding is stripped first; the String constructor replaces malformed bytes, so
     * the fallbacks run only if a charset name is unsupported.
     */
    private static String decodeShiftJis(byte[] bytes) {
        int end = bytes.length;
        while (end > 0 && bytes[end - 1] == 0) end--;
        try {
            return new String(bytes, 0, end, "Shift_JIS");
        } catch (Exception ignored) {
            try {
                return new String(bytes, 0, end, "UTF-8");
            } catch (Exception ignored2) {
                return new String(bytes, 0, end, StandardCharsets.ISO_8859_1);
            }
        }
    }
}
