// Stand-in for Minecraft 1.7.10: the camera position used while drawing.
package net.minecraft.client.renderer.tileentity;

public class TileEntityRendererDispatcher {
    public static double field_147554_b;
    public static double field_147555_c;
    public static double field_147552_d;
}
