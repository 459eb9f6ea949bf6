// Stand-in for Minecraft 1.7.10: a player on the server. Its chat goes to this JVM's client when
// that client plays it.
package net.minecraft.entity.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.NetHandlerPlayServer;
import net.minecraft.util.IChatComponent;
import net.minecraft.world.World;

public class EntityPlayerMP extends EntityPlayer {

    /** The connection; null once the player has left. */
    public NetHandlerPlayServer field_71135_a;
    public boolean op;

    public EntityPlayerMP(World world, String name) {
        super(world, name);
        field_71135_a = new NetHandlerPlayServer(this);
    }

    @Override
    public boolean func_70003_b(int level, String command) {
        return op;
    }

    @Override
    public void func_145747_a(IChatComponent message) {
        Minecraft mc = Minecraft.func_71410_x();
        if (field_71135_a != null && mc != null && mc.field_71439_g != null
                && mc.field_71439_g.func_70005_c_().equals(func_70005_c_())) {
            mc.field_71439_g.func_145747_a(message);
        }
    }

    /** Teleport within the current dimension. */
    public void func_70634_a(double x, double y, double z) {
        func_70107_b(x, y, z);
    }
}
