// Stand-in for Minecraft 1.7.10: drawing is a no-op here.
package net.minecraft.client.renderer;

public class EntityRenderer {

    public void func_78463_b(float partialTicks) {
    }

    public void func_78483_a(float partialTicks) {
    }
}
