// Stand-in for Minecraft 1.7.10: the name of a texture or resource, domain:path.
package net.minecraft.util;

public class ResourceLocation {

    private final String domain;
    private final String path;

    public ResourceLocation(String domain, String path) {
        this.domain = domain;
        this.path = path;
    }

    /**
     * Keeps any colon in the path, where the game splits "domain:path" at it.
     */
    public ResourceLocation(String path) {
        this("minecraft", path);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ResourceLocation && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return domain + ":" + path;
    }
}
