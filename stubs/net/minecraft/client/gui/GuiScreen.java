// Stand-in for Minecraft 1.7.10: an open screen (none is shown here).
package net.minecraft.client.gui;

public class GuiScreen {
}
