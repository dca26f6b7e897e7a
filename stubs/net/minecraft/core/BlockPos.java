// Stand-in for the host (net.minecraft.core.BlockPos), written for this project; not the real host code.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    protected BlockPos() {
    }

    public BlockPos(int p0, int p1, int p2) {
    }

    public long m_121878_() {
        return 0;
    }

    public static Iterable<BlockPos> m_121940_(BlockPos p0, BlockPos p1) {
        return null;
    }

    public BlockPos m_121945_(Direction p0) {
        return null;
    }

    public static BlockPos m_122022_(long p0) {
        return null;
    }

    public static BlockPos m_274446_(Position p0) {
        return null;
    }

    public static BlockPos m_274561_(double p0, double p1, double p2) {
        return null;
    }

    public BlockPos m_5484_(Direction p0, int p1) {
        return null;
    }

    public BlockPos m_7494_() {
        return null;
    }

    public BlockPos m_7495_() {
        return null;
    }

    public BlockPos m_7918_(int p0, int p1, int p2) {
        return null;
    }

    public BlockPos m_7949_() {
        return null;
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
        }

        public BlockPos.MutableBlockPos m_122178_(int p0, int p1, int p2) {
            return null;
        }
    }
}
