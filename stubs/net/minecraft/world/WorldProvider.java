// Stand-in for Minecraft 1.7.10: a world's dimension.
package net.minecraft.world;

public class WorldProvider {

    public final int field_76574_g;

    public WorldProvider(int dimension) {
        field_76574_g = dimension;
    }
}
