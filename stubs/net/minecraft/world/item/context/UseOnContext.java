// Stand-in for the host (net.minecraft.world.item.context.UseOnContext), written for this project; not the real host code.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A player using the item in a hand on a block face. */
public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockPos pos;
    private final Direction face;

    public UseOnContext(Player player, InteractionHand hand, BlockPos pos, Direction face) {
        this.player = player;
        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    public Direction m_43719_() {
        return face;
    }

    public ItemStack m_43722_() {
        return player.m_21120_(hand);
    }

    public Player m_43723_() {
        return player;
    }

    public Level m_43725_() {
        return player.m_9236_();
    }

    public float m_7074_() {
        return player.m_146908_();
    }

    public BlockPos m_8083_() {
        return pos;
    }
}
