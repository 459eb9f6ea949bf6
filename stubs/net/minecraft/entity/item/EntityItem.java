// Stand-in for Minecraft 1.7.10: an item lying in the world.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

public class EntityItem extends Entity {

    /** Age in ticks. */
    public int field_70292_b;
    private ItemStack stack;

    public EntityItem(World world, double x, double y, double z, ItemStack stack) {
        super(world, 0.25f, 0.25f);
        func_70107_b(x, y, z);
        this.stack = stack;
    }

    public void func_92058_a(ItemStack stack) {
        this.stack = stack;
    }
}
