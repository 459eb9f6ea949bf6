// Stand-in for Minecraft 1.7.10: a chat message.
package net.minecraft.util;

public interface IChatComponent {
    /** The text, formatting codes included. */
    String func_150260_c();
}
