// Stand-in for Minecraft 1.7.10: the game's resources (none are read here).
package net.minecraft.client.resources;

public interface IResourceManager {
}
