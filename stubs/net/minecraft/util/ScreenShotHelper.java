// Stand-in for Minecraft 1.7.10: there is no display here, so no screenshot is taken.
package net.minecraft.util;

import java.io.File;

import net.minecraft.client.shader.Framebuffer;

public class ScreenShotHelper {
    public static IChatComponent func_148259_a(File gameDir, String name, int width, int height, Framebuffer framebuffer) {
        return new ChatComponentText("No screenshot " + name + ": the stand-in has no display");
    }
}
