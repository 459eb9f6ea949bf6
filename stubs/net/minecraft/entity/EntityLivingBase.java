// Stand-in for Minecraft 1.7.10: a living entity, with health, eyes and a look vector.
package net.minecraft.entity;

import net.minecraft.util.Vec3;
import net.minecraft.world.World;

public class EntityLivingBase extends Entity {

    public float health = 20.0f;

    public EntityLivingBase(World world, float width, float height) {
        super(world, width, height);
    }

    public float func_110143_aJ() {
        return health;
    }

    /** Eye position. */
    public Vec3 func_70666_h(float partialTicks) {
        return new Vec3(field_70165_t, field_70163_u + func_70047_e(), field_70161_v);
    }

    /** Unit look vector from yaw and pitch. */
    public Vec3 func_70676_i(float partialTicks) {
        double yaw = Math.toRadians(field_70177_z);
        double pitch = Math.toRadians(field_70125_A);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
}
