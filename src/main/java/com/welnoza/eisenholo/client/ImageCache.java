package com.welnoza.eisenholo.client;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.ResourceLocation;

/**
 * Cache client-side de texturas remotas e handles de GIF animados.
 *
 * <p>Detecção PNG/JPG vs GIF é por extensão da URL. Animado vira
 * {@link AnimatedGifHandle} (decoder + frames cíclicos). Estático
 * vira {@link RemoteImageTexture}.</p>
 */
public class ImageCache {

    /** URL -> textura estática. */
    private static final Map<String, RemoteImageTexture> STATIC_CACHE =
        new HashMap<String, RemoteImageTexture>();

    /** URL -> ResourceLocation da textura estática. */
    private static final Map<String, ResourceLocation> STATIC_LOCATIONS =
        new HashMap<String, ResourceLocation>();

    /** URL -> handle de GIF animado. */
    private static final Map<String, AnimatedGifHandle> GIF_CACHE =
        new HashMap<String, AnimatedGifHandle>();

    /** Retorna true se a URL aponta pra um GIF (.gif, .GIF, com query/extras). */
    public static boolean isAnimated(String url) {
        if (url == null) {
            return false;
        }
        // Tira query (?...) e fragment (#...) antes de checar a extensão
        String s = url.trim().toLowerCase(Locale.ROOT);
        int q = s.indexOf('?');
        if (q >= 0) {
            s = s.substring(0, q);
        }
        int h = s.indexOf('#');
        if (h >= 0) {
            s = s.substring(0, h);
        }
        return s.endsWith(".gif");
    }

    public static ResourceLocation getLocation(String url) {
        RemoteImageTexture texture = getOrCreate(url);
        // This goes through getOrCreate, so the first call registers the texture. It returns null
        // for a null or blank URL.
        return texture == null ? null : STATIC_LOCATIONS.get(url);
    }

    /**
     * Retorna a textura estática pra URL. Caller deve verificar
     * {@link #isAnimated} antes e usar {@link #getOrCreateAnimated} se for GIF.
     */
    public static RemoteImageTexture getOrCreate(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }

        // The key is the exact URL string, so URLs that differ only in case or whitespace get
        // separate entries.
        RemoteImageTexture cached = STATIC_CACHE.get(url);
        if (cached != null) {
            return cached;
        }

        // The path comes from the URL's hashCode in hex, for example hash 255 gives "dynamic/ff".
        ResourceLocation location = new ResourceLocation("eisenholo",
            "dynamic/" + Integer.toHexString(url.hashCode()));
        RemoteImageTexture textureData = new RemoteImageTexture(
            diskCacheFile(url, ".png"),
            url);
        // The texture is registered with the TextureManager before being cached, so a later call
        // returns the same instance.
        Minecraft.func_71410_x().func_110434_K().func_110579_a(location, textureData);
        STATIC_CACHE.put(url, textureData);
        STATIC_LOCATIONS.put(url, location);
        return textureData;
    }

    /** Retorna (ou cria) o handle de GIF animado pra URL. */
    public static AnimatedGifHandle getOrCreateAnimated(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        AnimatedGifHandle cached = GIF_CACHE.get(url);
        if (cached != null) {
            return cached;
        }
        // The handle starts its download thread in the constructor, so caching here keeps it to
        // one thread per URL.
        AnimatedGifHandle handle = new AnimatedGifHandle(url, diskCacheFile(url, ".gif"));
        GIF_CACHE.put(url, handle);
        return handle;
    }

    /**
     * Apaga todo o cache de imagens remotas: texturas no GPU, handles de GIF
     * e, opcionalmente, os arquivos do disco.
     *
     * @param deleteDiskCache Quando true, remove também os arquivos da pasta
     *                        {@code config/eisenholo/imagecache/}
     *
     * @return Quantidade de URLs que estavam no cache em memória
     */
    public static int clearAll(boolean deleteDiskCache) {
        // This needs the client TextureManager. The maps are plain HashMaps, so all calls should
        // come from the client thread.
        TextureManager textureManager = Minecraft.func_71410_x().func_110434_K();
        for (ResourceLocation location : STATIC_LOCATIONS.values()) {
            textureManager.func_147645_c(location);
        }
        for (AnimatedGifHandle handle : GIF_CACHE.values()) {
            handle.release(textureManager);
        }
        // The count is taken before clearing, with each static texture and each GIF handle counted
        // once.
        int cleared = STATIC_CACHE.size() + GIF_CACHE.size();
        STATIC_CACHE.clear();
        STATIC_LOCATIONS.clear();
        GIF_CACHE.clear();

        if (deleteDiskCache) {
            File dir = cacheDir();
            // listFiles() returns null if the directory can't be read, and in that case nothing is
            // deleted.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
        }

        return cleared;
    }

    private static File cacheDir() {
        // The directory sits under the game directory and is created on every call if missing.
        File dir = new File(Minecraft.func_71410_x().field_71412_D, "config/eisenholo/imagecache");
        dir.mkdirs();
        return dir;
    }

    /** Nome do arquivo em disco pra URL + extensão (png/gif). */
    private static File diskCacheFile(String url, String extension) {
        // The same URL maps to the same file name across sessions, so the disk cache survives
        // restarts. The extension keeps static and GIF copies of one URL apart.
        return new File(cacheDir(), Integer.toHexString(url.hashCode()) + extension);
    }
}
