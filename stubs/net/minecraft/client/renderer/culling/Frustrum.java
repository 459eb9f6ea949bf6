// Stand-in for Minecraft 1.7.10: the view frustum; every box counts as visible here.
package net.minecraft.client.renderer.culling;

public class Frustrum {

    public void func_78547_a(double x, double y, double z) {
    }

    public boolean func_78548_b(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return true;
    }
}
