// Stand-in for Minecraft 1.7.10: the running server, its players and its commands.
package net.minecraft.server;

import net.minecraft.command.CommandHandler;
import net.minecraft.server.management.ServerConfigurationManager;

public class MinecraftServer {

    private static MinecraftServer running;

    public final CommandHandler commands = new CommandHandler();
    private final ServerConfigurationManager players = new ServerConfigurationManager();

    public MinecraftServer() {
        running = this;
    }

    /** The running server, or null. */
    public static MinecraftServer func_71276_C() {
        return running;
    }

    public ServerConfigurationManager func_71203_ab() {
        return players;
    }

    public void stopServer() {
        if (running == this) running = null;
    }
}
