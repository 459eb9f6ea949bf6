// Stand-in for Forge 1.7.10: the client's own commands, tried before a line goes to the server.
package net.minecraftforge.client;

import net.minecraft.command.CommandHandler;
import net.minecraft.command.ICommandSender;

public class ClientCommandHandler extends CommandHandler {

    public static final ClientCommandHandler instance = new ClientCommandHandler();

    /** @return 0 when no client command has that name, so the line goes on to the server */
    @Override
    public int func_71556_a(ICommandSender sender, String line) {
        return find(line) == null ? 0 : super.func_71556_a(sender, line);
    }
}
