// Stand-in for Minecraft 1.7.10, written from this mod's callers: registering a texture loads it;
// dynamic textures get a location of their own.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

import org.apache.logging.log4j.LogManager;

public class TextureManager {

    private final Map<ResourceLocation, AbstractTexture> textures = new HashMap<ResourceLocation, AbstractTexture>();
    private final Map<String, Integer> dynamicCounts = new HashMap<String, Integer>();

    /**
     * Passes null for the resource manager, and a texture that fails stays registered as itself,
     * where the game stores its missing texture instead.
     */
    public boolean func_110579_a(ResourceLocation location, AbstractTexture texture) {
        try {
            texture.func_110551_a(null);
        } catch (Exception e) {
            LogManager.getLogger("Minecraft").warn("Failed to load texture " + location, e);
            return false;
        } finally {
            textures.put(location, texture);
        }
        return true;
    }

    public ResourceLocation func_110578_a(String name, DynamicTexture texture) {
        Integer count = dynamicCounts.get(name);
        count = count == null ? 1 : count + 1;
        dynamicCounts.put(name, count);
        ResourceLocation location = new ResourceLocation("dynamic/" + name + "_" + count);
        func_110579_a(location, texture);
        return location;
    }

    public AbstractTexture func_110581_b(ResourceLocation location) {
        return textures.get(location);
    }

    public void func_147645_c(ResourceLocation location) {
        textures.remove(location);
    }

    /** Binding draws nothing here. */
    public void func_110577_a(ResourceLocation location) {
    }
}
