// Stand-in for Minecraft 1.7.10: position, look, motion, dimension and box of a thing in a world.
package net.minecraft.entity;

import net.minecraft.util.AxisAlignedBB;
import net.minecraft.world.World;

public class Entity {

    public World field_70170_p;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public double field_70159_w;
    public double field_70181_x;
    public double field_70179_y;
    /** Yaw: 0 looks along +Z. */
    public float field_70177_z;
    /** Pitch: negative looks up. */
    public float field_70125_A;
    public boolean field_70128_L;
    public int field_70173_aa;
    public int field_71093_bK;
    public AxisAlignedBB field_70121_D;

    private final float width;
    private final float height;

    public Entity(World world, float width, float height) {
        this.width = width;
        this.height = height;
        field_70170_p = world;
        if (world != null) field_71093_bK = world.field_73011_w.field_76574_g;
        func_70107_b(0.0, 0.0, 0.0);
    }

    /** Moves the entity, and its box with it (centred on x and z, from the feet up). */
    public void func_70107_b(double x, double y, double z) {
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
        field_70121_D = AxisAlignedBB.func_72330_a(x - width / 2, y, z - width / 2,
                x + width / 2, y + height, z + width / 2);
    }

    public float func_70047_e() {
        return 0.0f;
    }

    /** Packed sky and block light; the stand-in has full light everywhere. */
    public int func_70070_b(float partialTicks) {
        return 0xF000F0;
    }
}
