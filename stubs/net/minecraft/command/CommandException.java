// Stand-in for Minecraft 1.7.10: a command's refusal, shown to the sender in red.
package net.minecraft.command;

public class CommandException extends RuntimeException {
    public CommandException(String message, Object... args) {
        super(message);
    }
}
