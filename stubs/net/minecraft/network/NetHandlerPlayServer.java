// Stand-in for Minecraft 1.7.10: a player's connection on the server; takes what the player types.
package net.minecraft.network;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;

public class NetHandlerPlayServer {

    public final EntityPlayerMP field_147369_b;

    public NetHandlerPlayServer(EntityPlayerMP player) {
        field_147369_b = player;
    }

    /** A line starting with / runs as a server command; anything else is said to everyone. */
    public void processChat(String line) {
        MinecraftServer server = MinecraftServer.func_71276_C();
        if (line.startsWith("/")) {
            server.commands.func_71556_a(field_147369_b, line);
            return;
        }
        ChatComponentText said = new ChatComponentText("<" + field_147369_b.func_70005_c_() + "> " + line);
        for (EntityPlayerMP player : server.func_71203_ab().field_72404_b) {
            player.func_145747_a(said);
        }
    }
}
