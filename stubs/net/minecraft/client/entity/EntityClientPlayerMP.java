// Stand-in for Minecraft 1.7.10: the player this client plays. The chat it receives is printed and
// kept; what it types is tried on the client's commands first, then sent to the server.
package net.minecraft.client.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;
import net.minecraftforge.client.ClientCommandHandler;

public class EntityClientPlayerMP extends EntityPlayer {

    /** Received chat, formatting codes removed. */
    public final List<String> received = new ArrayList<String>();

    public EntityClientPlayerMP(World world, String name) {
        super(world, name);
    }

    @Override
    public void func_145747_a(IChatComponent message) {
        String text = message.func_150260_c().replaceAll("\u00a7.", "");
        received.add(text);
        System.out.println(text);
    }

    @Override
    public boolean func_70003_b(int level, String command) {
        return false;
    }

    /** Types a chat line. */
    public void func_71165_d(String line) {
        if (line.startsWith("/") && ClientCommandHandler.instance.func_71556_a(this, line) != 0) {
            return;
        }
        MinecraftServer server = MinecraftServer.func_71276_C();
        EntityPlayerMP self = server == null ? null : server.func_71203_ab().func_152612_a(func_70005_c_());
        if (self != null && self.field_71135_a != null) {
            self.field_71135_a.processChat(line);
        }
    }
}
