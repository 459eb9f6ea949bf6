// Stand-in for Minecraft 1.7.10: the client's game mode controller.
package net.minecraft.client.multiplayer;

public class PlayerControllerMP {

    /** Reach in blocks (survival). */
    public float func_78757_d() {
        return 4.5f;
    }
}
