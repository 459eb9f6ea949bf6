// Stand-in for Minecraft 1.7.10: a player, 0.6 wide and 1.8 tall, eyes at 1.62.
package net.minecraft.entity.player;

import net.minecraft.command.ICommandSender;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.world.World;

public abstract class EntityPlayer extends EntityLivingBase implements ICommandSender {

    private final String name;

    /**
     * Takes a plain name where the game takes a GameProfile.
     */
    public EntityPlayer(World world, String name) {
        super(world, 0.6f, 1.8f);
        this.name = name;
    }

    @Override
    public String func_70005_c_() {
        return name;
    }

    @Override
    public float func_70047_e() {
        return 1.62f;
    }
}
