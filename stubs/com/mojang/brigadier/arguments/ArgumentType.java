// Stand-in for the host (com.mojang.brigadier.arguments.ArgumentType), written for this project; not the real host code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /**
     * Reads this argument from the reader, leaving the cursor just after it. The command source is
     * passed for arguments relative to it (coordinates).
     */
    T parse(StringReader reader, Object source) throws CommandSyntaxException;
}
