// Stand-in for Minecraft 1.7.10: the client's options this mod reads.
package net.minecraft.client.settings;

public class GameSettings {
    /** HUD hidden (F1). */
    public boolean field_74319_N;
}
