/*
 * Loads a texture from a URL on a background thread, keeping a size-capped copy in a disk cache
 * file when one is given. func_110551_a first deletes a cached file that does not decode, then
 * defers to the parent. func_152433_a starts a daemon thread that fetches over HTTP, enforces the
 * 16 MiB cap, decodes the bytes and hands the image to func_147641_a. That override records the
 * decoded width and height before passing the image on to the parent.
 */
package com.welnoza.eisenholo.client;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ThreadDownloadImageData;
import net.minecraft.client.resources.IResourceManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Textura de imagem remota.
 *
 * Baixa a imagem pela URL passada com HttpURLConnection (com limite de tamanho),
 * guardando-a no arquivo de cache em disco quando houver um.
 */
public class RemoteImageTexture extends ThreadDownloadImageData {

    private static final Logger logger = LogManager.getLogger("EisenHolo");
    private static final String USER_AGENT =
        "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    // Reject downloads larger than this.
    private static final int MAX_IMAGE_BYTES = 16 * 1024 * 1024;

    /**
     * May be null; downloads are then kept only in memory, and nothing is probed or deleted on
     * disk.
     */
    private final File cacheFile;
    private final String url;

    /** Dimensões DECODIFICADAS, preenchidas ao injetar a imagem na textura.
     *  Ficam 0 até lá — quem lê precisa checar > 0. */
    public volatile int imgWidth = 0;
    /**
     * Both fields are written on the download thread; volatile makes them visible to other
     * threads, but they are two separate writes, so a reader may see the new width with the old
     * height.
     */
    public volatile int imgHeight = 0;

    public RemoteImageTexture(File cacheFile, String url) {
        super(cacheFile, url, null, null);
        this.cacheFile = cacheFile;
        this.url = url;
    }

    /** A imagem baixada/lida é injetada via func_147641_a — ponto comum, então é
     *  o lugar pra guardar as dimensões. */
    @Override
    public void func_147641_a(BufferedImage image) {
        // A null image leaves the earlier dimensions untouched but is still passed to the parent.
        if (image != null) {
            this.imgWidth = image.getWidth();
            this.imgHeight = image.getHeight();
        }
        super.func_147641_a(image);
    }

    @Override
    public void func_110551_a(IResourceManager resourceManager) throws IOException {
        // A cached file that isn't a decodable image is deleted, so it gets re-downloaded.
        if (cacheFile != null && cacheFile.isFile()) {
            BufferedImage probe = null;
            try {
                // ImageIO.read returns null when no reader recognises the format and throws on I/O
                // errors; either way probe stays null.
                probe = ImageIO.read(cacheFile);
            } catch (Exception ignored) {
                // unreadable below and discarded
            }
            if (probe == null) {
                logger.warn("EisenHolo: discarding unreadable cached image {} for {}, will re-download", cacheFile, url);
                // The result of delete is ignored, so if deletion fails the parent still finds the
                // bad file.
                cacheFile.delete();
            }
        }
        super.func_110551_a(resourceManager);
    }

    /**
     * Baixa a imagem numa thread daemon.
     */
    protected void func_152433_a() {
        Thread thread = new Thread("EisenHolo Image Downloader") {
            @Override
            public void run() {
                HttpURLConnection conn = null;

                try {
                    // The connection is opened through the java.net.Proxy returned by
                    // func_110437_J.
                    conn = (HttpURLConnection) new URL(url).openConnection(
                        Minecraft.func_71410_x().func_110437_J());
                    conn.setRequestMethod("GET");
                    conn.setDoInput(true);
                    conn.setDoOutput(false);
                    conn.setRequestProperty("User-Agent", USER_AGENT);
                    conn.setRequestProperty("Accept", "image/png,image/*,*/*");
                    // Each timeout is 10 s and bounds a single connect or read wait, not the whole
                    // download.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.connect();

                    int code = conn.getResponseCode();
                    // Only 2xx passes: for example 404 / 100 = 4 and 304 / 100 = 3 are both
                    // rejected, while 204 passes and later fails to decode.
                    if (code / 100 != 2) {
                        logger.warn("EisenHolo: image download for {} got HTTP {}", url, code);
                        return;
                    }

                    // Reject before reading if the server says it's huge — never pull the bytes.
                    long len = conn.getContentLengthLong();
                    // getContentLengthLong gives -1 when the length is unknown, which passes this
                    // check, so the bounded read below is what actually enforces the cap.
                    if (len > MAX_IMAGE_BYTES) {
                        logger.warn("EisenHolo: refusing {} - reports {} bytes, over the {} limit", url, len, MAX_IMAGE_BYTES);
                        return;
                    }

                    BufferedImage image;
                    if (cacheFile != null) {
                        // Reading at most one byte past the limit is enough to detect oversize: a
                        // 20 MiB body stops at 16,777,217 bytes, which is greater than 16,777,216
                        // and gets discarded.
                        FileUtils.copyInputStreamToFile(
                            new BoundedInputStream(conn.getInputStream(), MAX_IMAGE_BYTES + 1L), cacheFile);
                        // Chunked responses carry no Content-Length — re-check what actually landed.
                        if (cacheFile.length() > MAX_IMAGE_BYTES) {
                            logger.warn("EisenHolo: {} downloaded past the {} byte limit, discarding", url, MAX_IMAGE_BYTES);
                            cacheFile.delete();
                            return;
                        }
                        image = ImageIO.read(cacheFile);
                    } else {
                        // The same one-extra-byte bound applies in memory, so at most 16 MiB plus
                        // one byte is buffered.
                        byte[] data = IOUtils.toByteArray(
                            new BoundedInputStream(conn.getInputStream(), MAX_IMAGE_BYTES + 1L));
                        if (data.length > MAX_IMAGE_BYTES) {
                            logger.warn("EisenHolo: {} downloaded past the {} byte limit, discarding", url, MAX_IMAGE_BYTES);
                            return;
                        }
                        image = ImageIO.read(new ByteArrayInputStream(data));
                    }

                    if (image == null) {
                        logger.warn("EisenHolo: downloaded {} but it did not decode as an image", url);
                        // The cache file is removed so that a later load does not reuse bytes that
                        // failed to decode.
                        if (cacheFile != null) cacheFile.delete();
                        return;
                    }

                    // This runs on the download thread, not the thread that called func_152433_a.
                    func_147641_a(image);
                } catch (Exception e) {
                    // A failure partway through the copy can leave a partial cache file; the probe
                    // in func_110551_a deletes it on a later load if it does not decode.
                    logger.warn("EisenHolo: failed to download image " + url, e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };

        // As a daemon thread, a stalled download does not keep the JVM from exiting.
        thread.setDaemon(true);
        thread.start();
    }
}
