// Stand-in for Minecraft 1.7.10, written from this mod's callers: loading reads the cache file
// when there is one, else starts the download, which subclasses bring.
package net.minecraft.client.renderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.resources.IResourceManager;
import net.minecraft.util.ResourceLocation;

public class ThreadDownloadImageData extends AbstractTexture {

    private final File cacheFile;
    private volatile BufferedImage image;

    /** The fallback texture and the image buffer are not used by this stand-in. */
    public ThreadDownloadImageData(File cacheFile, String url, ResourceLocation fallback, Object imageBuffer) {
        this.cacheFile = cacheFile;
    }

    /** Takes the downloaded or cached image; the GL upload would follow on the next bind. */
    public void func_147641_a(BufferedImage image) {
        this.image = image;
    }

    @Override
    public void func_110551_a(IResourceManager resourceManager) throws IOException {
        if (image != null) {
            return;
        }
        if (cacheFile != null && cacheFile.isFile()) {
            func_147641_a(ImageIO.read(cacheFile));
        } else {
            func_152433_a();
        }
    }

    protected void func_152433_a() {
    }
}
