// Stand-in for Minecraft 1.7.10: a chat command.
package net.minecraft.command;

import java.util.List;

public interface ICommand {
    /** Name typed after the slash. */
    String func_71517_b();

    String func_71518_a(ICommandSender sender);

    List<String> func_71514_a();

    void func_71515_b(ICommandSender sender, String[] args);

    boolean func_71519_b(ICommandSender sender);

    /** Completions for the last argument, or null. */
    List func_71516_a(ICommandSender sender, String[] args);
}
