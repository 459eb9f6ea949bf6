// Stand-in for Minecraft 1.7.10: a texture the TextureManager loads.
package net.minecraft.client.renderer.texture;

import java.io.IOException;

import net.minecraft.client.resources.IResourceManager;

public abstract class AbstractTexture {
    public abstract void func_110551_a(IResourceManager resourceManager) throws IOException;
}
