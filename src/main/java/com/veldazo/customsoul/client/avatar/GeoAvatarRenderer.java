/*
 * Draws a bone-and-cube avatar model as textured quads into one vertex consumer. render finds the
 * texture, indexes bones by name, applies the entity-facing rotation and scale, then starts
 * renderBone at each root bone. renderBone applies the bone's pivot rotation, draws its cubes
 * through renderCube and recurses into its children, sharing one set of drawn names so each name
 * is drawn once. renderCube turns pixel-unit cube bounds into six faces whose texture rectangles
 * follow a box-unwrap layout, and face and vertex emit the four corners of each quad.
 */
package com.veldazo.customsoul.client.avatar;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.veldazo.customsoul.avatar.GeoAvatarInstance;
import com.veldazo.customsoul.avatar.GeoModelData;
import com.veldazo.customsoul.entity.AgentEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class GeoAvatarRenderer {
    private GeoAvatarRenderer() {}

    public static void render(AgentEntity entity,
                              GeoAvatarInstance avatar,
                              float entityYaw,
                              PoseStack poseStack,
                              MultiBufferSource buffers,
                              int packedLight) {
        // relativize turns the definition's texture path into a path relative to rootDirectory,
        // which is the form the cache receives together with that root.
        ResourceLocation texture = MmdTextureCache.texture(
                avatar.definition().rootDirectory(),
                avatar.definition().rootDirectory().relativize(avatar.definition().texture()).toString());
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(texture));
        // A later bone with a duplicate name replaces the earlier one in this map, so only the
        // last of them can be reached as a child.
        Map<String, GeoModelData.Bone> bonesByName = new HashMap<>();
        for (GeoModelData.Bone bone : avatar.model().bones()) {
            bonesByName.put(bone.name(), bone);
        }

        // The transforms applied between this call and the matching one at the end (rotation from
        // the entity yaw, then scale with the third axis negated) wrap the whole model and are
        // undone before returning.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - entityYaw));
        poseStack.m_85841_(entity.getAvatarScale(), entity.getAvatarScale(), -entity.getAvatarScale());
        // Shared across the whole traversal so each bone name is drawn at most once, even with
        // duplicate names; bones whose parent chain forms a cycle with no root are never reached.
        Set<String> rendered = new HashSet<>();
        for (GeoModelData.Bone bone : avatar.model().bones()) {
            // A bone counts as a root when it has no parent name or names a parent that is not in
            // the model, so orphaned bones are still drawn from the model origin.
            if (bone.parent() == null || bone.parent().isBlank() || !bonesByName.containsKey(bone.parent())) {
                renderBone(bone, bonesByName, rendered, avatar.model(), poseStack, consumer, packedLight);
            }
        }
        poseStack.m_85849_();
    }

    private static void renderBone(GeoModelData.Bone bone,
                                   Map<String, GeoModelData.Bone> bonesByName,
                                   Set<String> rendered,
                                   GeoModelData model,
                                   PoseStack poseStack,
                                   VertexConsumer consumer,
                                   int packedLight) {
        // Set.add returns false for a name already drawn, which stops a name from being drawn
        // twice and stops recursion from revisiting it.
        if (!rendered.add(bone.name())) {
            return;
        }
        poseStack.m_85836_();
        // The bone rotation stays in effect for its cubes and for every descendant, because
        // children are drawn before this bone's pose is closed below.
        rotateAround(poseStack, bone.pivot(), bone.rotation());
        for (GeoModelData.Cube cube : bone.cubes()) {
            renderCube(cube, model, poseStack, consumer, packedLight);
        }
        // Children are found by scanning every bone for a matching parent name, so each bone costs
        // a pass over the whole map, and HashMap iteration order decides sibling draw order.
        for (GeoModelData.Bone child : bonesByName.values()) {
            if (bone.name().equals(child.parent())) {
                renderBone(child, bonesByName, rendered, model, poseStack, consumer, packedLight);
            }
        }
        poseStack.m_85849_();
    }

    private static void renderCube(GeoModelData.Cube cube,
                                   GeoModelData model,
                                   PoseStack poseStack,
                                   VertexConsumer consumer,
                                   int packedLight) {
        poseStack.m_85836_();
        // A non-finite first pivot component means the cube has no rotation of its own, so only
        // the bone transform applies.
        if (Float.isFinite(cube.pivot()[0])) {
            rotateAround(poseStack, cube.pivot(), cube.rotation());
        }
        // Positions are in sixteenths and inflate grows the box by the same amount on every side;
        // for origin 4, size 8 and inflate 0.5, x0 = 0.25 - 0.03125 = 0.21875 and x1 = 0.75 +
        // 0.03125 = 0.78125.
        float inflate = cube.inflate() / 16.0F;
        float x0 = cube.origin()[0] / 16.0F - inflate;
        float y0 = cube.origin()[1] / 16.0F - inflate;
        float z0 = cube.origin()[2] / 16.0F - inflate;
        float x1 = (cube.origin()[0] + cube.size()[0]) / 16.0F + inflate;
        float y1 = (cube.origin()[1] + cube.size()[1]) / 16.0F + inflate;
        float z1 = (cube.origin()[2] + cube.size()[2]) / 16.0F + inflate;
        // Texture offsets stay in texture pixels and are only divided by the texture size inside
        // uv.
        float u = cube.uv()[0];
        float v = cube.uv()[1];
        float dx = cube.size()[0];
        float dy = cube.size()[1];
        float dz = cube.size()[2];
        float tw = model.textureWidth();
        float th = model.textureHeight();

        // The six faces take rectangles from a box-unwrap layout: a top row of height dz holds the
        // two horizontal faces, and the row below, of height dy, holds strips of widths dz, dx,
        // dz, dx. For u = v = 0, dx = 8, dy = 12, dz = 4 on a 64 by 64 texture, this first face
        // spans pixels (4,4) to (12,16), that is (0.0625, 0.0625) to (0.1875, 0.25).
        face(consumer, poseStack, x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, uv(u + dz, v + dz, tw, th), uv(u + dz + dx, v + dz + dy, tw, th), 0.0F, 0.0F, -1.0F, packedLight);
        face(consumer, poseStack, x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1, uv(u + dz * 2.0F + dx, v + dz, tw, th), uv(u + dz * 2.0F + dx * 2.0F, v + dz + dy, tw, th), 0.0F, 0.0F, 1.0F, packedLight);
        face(consumer, poseStack, x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0, uv(u, v + dz, tw, th), uv(u + dz, v + dz + dy, tw, th), -1.0F, 0.0F, 0.0F, packedLight);
        face(consumer, poseStack, x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, uv(u + dz + dx, v + dz, tw, th), uv(u + dz * 2.0F + dx, v + dz + dy, tw, th), 1.0F, 0.0F, 0.0F, packedLight);
        face(consumer, poseStack, x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, uv(u + dz, v, tw, th), uv(u + dz + dx, v + dz, tw, th), 0.0F, 1.0F, 0.0F, packedLight);
        face(consumer, poseStack, x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, uv(u + dz + dx, v, tw, th), uv(u + dz + dx * 2.0F, v + dz, tw, th), 0.0F, -1.0F, 0.0F, packedLight);
        poseStack.m_85849_();
    }

    /**
     * Rotates about pivot (in the same sixteenth units) by moving to it, applying the rotation
     * components in index order 2, 1, 0, and moving back; each later rotation applies in the frame
     * left by the earlier ones.
     */
    private static void rotateAround(PoseStack stack, float[] pivot, float[] rotation) {
        stack.m_252880_(pivot[0] / 16.0F, pivot[1] / 16.0F, pivot[2] / 16.0F);
        stack.m_252781_(Axis.f_252403_.m_252977_(rotation[2]));
        stack.m_252781_(Axis.f_252436_.m_252977_(rotation[1]));
        stack.m_252781_(Axis.f_252529_.m_252977_(rotation[0]));
        stack.m_252880_(-pivot[0] / 16.0F, -pivot[1] / 16.0F, -pivot[2] / 16.0F);
    }

    /**
     * Divides by the texture size to get 0..1 coordinates; a zero width or height gives infinite
     * or NaN values.
     */
    private static float[] uv(float u, float v, float width, float height) {
        return new float[]{u / width, v / height};
    }

    private static void face(VertexConsumer consumer,
                             PoseStack stack,
                             float ax, float ay, float az,
                             float bx, float by, float bz,
                             float cx, float cy, float cz,
                             float dx, float dy, float dz,
                             float[] uv0,
                             float[] uv1,
                             float nx,
                             float ny,
                             float nz,
                             int light) {
        // Reads the current position and normal matrices once so all four corners share them.
        // Corners a and d take uv1's v and b and c take uv0's, so in the side faces built by
        // renderCube the y0 edge gets the larger v.
        Matrix4f pose = stack.m_85850_().m_252922_();
        Matrix3f normal = stack.m_85850_().m_252943_();
        vertex(consumer, pose, normal, ax, ay, az, uv0[0], uv1[1], nx, ny, nz, light);
        vertex(consumer, pose, normal, bx, by, bz, uv0[0], uv0[1], nx, ny, nz, light);
        vertex(consumer, pose, normal, cx, cy, cz, uv1[0], uv0[1], nx, ny, nz, light);
        vertex(consumer, pose, normal, dx, dy, dz, uv1[0], uv1[1], nx, ny, nz, light);
    }

    private static void vertex(VertexConsumer consumer,
                               Matrix4f pose,
                               Matrix3f normal,
                               float x,
                               float y,
                               float z,
                               float u,
                               float v,
                               float nx,
                               float ny,
                               float nz,
                               int light) {
        // Every vertex gets its position through pose, four 1.0 components, its uv, the shared
        // overlay constant, the packed light and the normal through the normal matrix, then is
        // closed.
        consumer.m_252986_(pose, x, y, z)
                .m_85950_(1.0F, 1.0F, 1.0F, 1.0F)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, nx, ny, nz)
                .m_5752_();
    }
}
