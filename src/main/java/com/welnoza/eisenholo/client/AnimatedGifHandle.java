package com.welnoza.eisenholo.client;

import com.welnoza.eisenholo.client.gif.GifDecoder;
import com.welnoza.eisenholo.client.render.HoloRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.ResourceLocation;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Estado de um GIF animado carregado e seus frames, em memória
 * (client side).
 *
 * <p>O download e a decodificação rodam num {@link Thread} daemon
 * dedicado, pra não bloquear o game loop.</p>
 *
 * <p>Após terminar a decodificação, cada frame é convertido em
 * {@link DynamicTexture} via {@link HoloRenderer#runOnClient} (upload
 * precisa rodar na thread do client com GL context ativo).</p>
 *
 * <p>O render escolhe qual frame mostrar a partir do instante passado a
 * {@link #currentFrame(long)}, avançando ciclicamente pelos delays
 * acumulados.</p>
 */
public class AnimatedGifHandle {

    private static final Logger logger = LogManager.getLogger("EisenHolo");
    private static final String USER_AGENT =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 "
            + "(KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    /** Tamanho máximo aceito pro GIF baixado. */
    private static final int MAX_IMAGE_BYTES = 24 * 1024 * 1024;

    /**
     * Width and height stay 0 until the client-thread upload assigns them.
     */
    public volatile int width;
    public volatile int height;

    /** ResourceLocations de cada frame uploadado. null até o upload terminar. */
    private volatile List<ResourceLocation> frames;

    /** Atraso em ms por frame. */
    private volatile int[] frameDelaysMs;

    /** Soma de todos os delays (tempo total de um ciclo). */
    private volatile int totalDurationMs;

    /**
     * Loading starts inside the constructor. A failure is only logged, and the handle then never
     * becomes ready.
     */
    public AnimatedGifHandle(final String url, final File cacheFile) {
        Thread thread = new Thread("EisenHolo GIF Downloader") {
            @Override
            public void run() {
                try {
                    InputStream input = openInput(url, cacheFile);
                    GifDecoder.Result result;
                    try {
                        result = GifDecoder.decode(input);
                    } finally {
                        // The stream is closed even when decode throws.
                        input.close();
                    }
                    // Textures need the client thread's GL context, so only the decoded result
                    // leaves this thread.
                    scheduleUpload(result);
                } catch (Exception e) {
                    logger.warn("EisenHolo: failed to load animated GIF " + url, e);
                    // The cache file is deleted on any failure, so a partial or undecodable file
                    // is not reused on the next load.
                    if (cacheFile != null) {
                        cacheFile.delete();
                    }
                }
            }
        };
        // The thread is a daemon, so a stuck download does not keep the JVM alive at shutdown.
        thread.setDaemon(true);
        thread.start();
    }

    /** Abre o GIF do cache em disco, ou baixa (e grava no cache, se houver). */
    private static InputStream openInput(String url, File cacheFile) throws Exception {
        // An existing cache file is read directly, with no download and no size check.
        if (cacheFile != null && cacheFile.isFile()) {
            return new FileInputStream(cacheFile);
        }
        // The connection goes through the client's configured java.net.Proxy.
        HttpURLConnection connection = (HttpURLConnection) new URL(url)
            .openConnection(Minecraft.func_71410_x().func_110437_J());
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.setDoOutput(false);
        connection.setRequestProperty("User-Agent", USER_AGENT);
        connection.setRequestProperty("Accept", "image/gif,image/*,*/*");
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        connection.connect();
        int code = connection.getResponseCode();
        // Any status outside 200–299 fails, for example 404 → IOException("HTTP 404").
        if (code / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + code);
        }
        // This is -1 when no length header is sent, so unknown sizes pass here and are checked
        // while writing to the cache file.
        long expectedLength = connection.getContentLengthLong();
        if (expectedLength > MAX_IMAGE_BYTES) {
            connection.disconnect();
            throw new IOException("GIF reporta " + expectedLength
                + " bytes, acima do limite de " + MAX_IMAGE_BYTES);
        }
        if (cacheFile != null) {
            // The body is written to disk, cut one byte past the limit, then its size is checked,
            // then it is reopened from disk.
            FileUtils.copyInputStreamToFile(
                new BoundedInputStream(connection.getInputStream(), MAX_IMAGE_BYTES + 1L), cacheFile);
            connection.disconnect();
            if (cacheFile.length() > MAX_IMAGE_BYTES) {
                cacheFile.delete();
                throw new IOException("GIF baixado passou do limite de "
                    + MAX_IMAGE_BYTES + " bytes");
            }
            return new FileInputStream(cacheFile);
        }
        return connection.getInputStream();
    }

    /**
     * Agenda o upload dos frames na thread do cliente. Os
     * {@link ResourceLocation} e os {@link DynamicTexture} ficam
     * registrados no TextureManager até {@link #release}.
     */
    private void scheduleUpload(final GifDecoder.Result result) {
        HoloRenderer.runOnClient(new Runnable() {
            @Override
            public void run() {
                List<ResourceLocation> uploaded = new ArrayList<ResourceLocation>(result.frames.size());
                for (int i = 0; i < result.frames.size(); i++) {
                    BufferedImage frame = result.frames.get(i);
                    DynamicTexture texture = new DynamicTexture(frame);
                    ResourceLocation location = Minecraft.func_71410_x()
                        .func_110434_K()
                        .func_110578_a("eisenholo_gif_" + System.nanoTime() + "_" + i, texture);
                    uploaded.add(location);
                }
                width = result.width;
                height = result.height;
                frameDelaysMs = result.frameDelaysMs;
                totalDurationMs = result.totalDurationMs;
                // Frames is assigned last. isReady() and currentFrame() test it, so once it is
                // non-null the size and delays are already set.
                frames = uploaded;
                logger.info("EisenHolo: GIF animado carregado {}x{} frames={} totalMs={}",
                    width, height, uploaded.size(), totalDurationMs);
            }
        });
    }

    /** Libera as ResourceLocations e texturas dinâmicas do GPU. */
    public void release(TextureManager textureManager) {
        // The volatile field is read once into a local, so the null check and the loop see the
        // same list.
        List<ResourceLocation> f = frames;
        if (f == null) {
            return;
        }
        for (ResourceLocation location : f) {
            textureManager.func_147645_c(location);
        }
        // After release the handle is no longer ready and nothing reloads it.
        frames = null;
    }

    public boolean isReady() {
        return frames != null && !frames.isEmpty();
    }

    /** ResourceLocation do primeiro frame, ou null se ainda não carregou. */
    public ResourceLocation firstFrame() {
        List<ResourceLocation> f = frames;
        return (f != null && !f.isEmpty()) ? f.get(0) : null;
    }

    /**
     * Retorna o frame que deveria estar visível no instante
     * {@code nowMs}. Avança ciclicamente. null se ainda não está
     * pronto.
     */
    public ResourceLocation currentFrame(long nowMs) {
        List<ResourceLocation> f = frames;
        int[] delays = frameDelaysMs;
        if (f == null || f.isEmpty() || delays == null || delays.length == 0
            || totalDurationMs <= 0) {
            return null;
        }
        // Example: delays 100, 50 and 150 give a total of 300. nowMs=1130 gives t=130, acc reaches
        // 150 at i=1, so frame 1 is shown.
        long t = nowMs % totalDurationMs;
        long acc = 0;
        for (int i = 0; i < delays.length; i++) {
            acc += delays[i];
            if (t < acc) {
                return f.get(i);
            }
        }
        // This is reached only if the delays add up to less than totalDurationMs.
        return f.get(0);
    }
}
