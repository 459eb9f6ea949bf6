// Stand-in for Minecraft 1.7.10: the screen's framebuffer (none here).
package net.minecraft.client.shader;

public class Framebuffer {
}
