// Stand-in for Minecraft 1.7.10: a world of one dimension, without blocks.
package net.minecraft.world;

public class World {

    public final WorldProvider field_73011_w;

    public World(int dimension) {
        field_73011_w = new WorldProvider(dimension);
    }

    /** Packed light at a block; full light everywhere here. */
    public int func_72802_i(int x, int y, int z, int minBlockLight) {
        return 0xF000F0;
    }
}
