// Stand-in for the host (com.mojang.brigadier.exceptions.CommandSyntaxException), written for this project; not the real host code.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    protected CommandSyntaxException() {
    }

    public CommandSyntaxException(String message) {
        super(message);
    }
}
