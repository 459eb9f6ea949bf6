// Stand-in for Minecraft 1.7.10: entity drawing, a no-op here.
package net.minecraft.client.renderer.entity;

import net.minecraft.entity.Entity;

public class RenderManager {

    public static final RenderManager field_78727_a = new RenderManager();

    /** Camera yaw and pitch. */
    public float field_78735_i;
    public float field_78732_j;

    public boolean func_147940_a(Entity entity, double x, double y, double z, float yaw, float partialTicks) {
        return true;
    }
}
