// Stand-in for the host (net.minecraftforge.event.RegisterCommandsEvent), written for this project; not the real host code.
package net.minecraftforge.event;

import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.eventbus.api.Event;

public class RegisterCommandsEvent extends Event {
    protected RegisterCommandsEvent() {
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return null;
    }
}
