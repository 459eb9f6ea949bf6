// Stand-in for Minecraft 1.7.10: a texture made from an image in memory; there is no GL upload here.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

import net.minecraft.client.resources.IResourceManager;

public class DynamicTexture extends AbstractTexture {

    public DynamicTexture(BufferedImage image) {
    }

    @Override
    public void func_110551_a(IResourceManager resourceManager) {
    }
}
