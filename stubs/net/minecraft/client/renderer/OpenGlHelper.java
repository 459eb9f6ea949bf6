// Stand-in for Minecraft 1.7.10: GL helpers, no-ops here.
package net.minecraft.client.renderer;

public class OpenGlHelper {

    /**
     * Fixed here; the game sets them when GL starts.
     */
    public static int field_77478_a = 0;
    public static int field_77476_b = 1;

    public static void func_148821_a(int srcColor, int dstColor, int srcAlpha, int dstAlpha) {
    }

    public static void func_77473_a(int unit) {
    }

    public static void func_77475_a(int unit, float u, float v) {
    }
}
