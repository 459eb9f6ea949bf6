/*
 * Exercises the client image cache against a local HTTP server. Static images are downloaded on
 * background threads, kept under config/eisenholo/imagecache and registered as textures. URLs
 * ending in .gif become animated handles whose frames GifDecoder composes. The served PNG and GIFs
 * are built in memory with ImageIO, each GIF frame with its own offset, delay and disposal method.
 * hits counts requests so a test can tell a cache read from a download, and awaitDownloads blocks
 * until the download threads end.
 */
package com.welnoza.eisenholo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welnoza.eisenholo.GameTest;
import com.welnoza.eisenholo.client.gif.GifDecoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.util.ResourceLocation;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ImageTest extends GameTest {

    private static HttpServer http;
    /**
     * Counts requests served across every test of the class.
     */
    private static final AtomicInteger hits = new AtomicInteger();
    private static String base;
    private static byte[] png;
    private static byte[] gif;

    @BeforeClass
    public static void serve() throws Exception {
        png = png(3, 2);
        // Each row is x, y, width, height, delay and rgb. The frames are a 4x4 red base, a 2x2
        // blue square at 2,2, a green pixel at 0,0 and a white pixel at 3,0. The delays are 10 +
        // 20 + 5 + 30 = 65 hundredths of a second, 650 ms in all.
        gif = gif(new int[][] {{0, 0, 4, 4, 10, 0xFF0000}, {2, 2, 2, 2, 20, 0x0000FF}, {0, 0, 1, 1, 5, 0x00FF00},
                {3, 0, 1, 1, 30, 0xFFFFFF}}, new String[] {"none", "restoreToBackgroundColor", "restoreToPrevious", "none"});
        // Port 0 lets the system choose a free port, which is then read back into base.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                hits.incrementAndGet();
                String path = exchange.getRequestURI().getPath();
                // Any other path gets a plain-text body, so /text.png answers with something that
                // is not an image.
                byte[] body = path.equals("/a.png") ? png : path.equals("/anim.gif") ? gif
                        : path.equals("/many.gif") ? many() : "no image here".getBytes("UTF-8");
                int code = path.equals("/missing.png") ? 404 : 200;
                // /missing.png answers 404. /big.png announces 16 MiB + 1 bytes but sends none, so
                // any refusal can only come from the announced length.
                exchange.sendResponseHeaders(code, path.equals("/big.png") ? 16 * 1024 * 1024 + 1 : body.length);
                OutputStream out = exchange.getResponseBody();
                // A write error is ignored so that the exchange is still closed.
                try {
                    if (!path.equals("/big.png")) out.write(body);
                } catch (IOException ignored) {
                }
                exchange.close();
            }
        });
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @AfterClass
    public static void stopServing() {
        http.stop(0);
    }

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    /** Frames of {x, y, width, height, delay in 1/100 s, rgb}, each with its disposal method. */
    private static byte[] gif(int[][] frames, String[] disposals) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
        writer.setOutput(out);
        writer.prepareWriteSequence(null);
        for (int i = 0; i < frames.length; i++) {
            int[] f = frames[i];
            BufferedImage image = new BufferedImage(f[2], f[3], BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < f[2]; x++) for (int y = 0; y < f[3]; y++) image.setRGB(x, y, f[5]);
            // Each frame's default metadata is edited as a tree. GraphicControlExtension gets the
            // disposal and delay, ImageDescriptor gets the offset, and the tree is set back before
            // the frame is written.
            IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
            String format = meta.getNativeMetadataFormatName();
            IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
            for (int n = 0; n < root.getLength(); n++) {
                IIOMetadataNode node = (IIOMetadataNode) root.item(n);
                if (node.getNodeName().equals("GraphicControlExtension")) {
                    node.setAttribute("disposalMethod", disposals[i]);
                    node.setAttribute("delayTime", String.valueOf(f[4]));
                } else if (node.getNodeName().equals("ImageDescriptor")) {
                    node.setAttribute("imageLeftPosition", String.valueOf(f[0]));
                    node.setAttribute("imageTopPosition", String.valueOf(f[1]));
                }
            }
            meta.setFromTree(format, root);
            writer.writeToSequence(new IIOImage(image, null, meta), null);
        }
        writer.endWriteSequence();
        out.close();
        return bytes.toByteArray();
    }

    private static byte[] many() throws IOException {
        // 101 one-pixel frames, each with color i, delay 1 and disposal none.
        int[][] frames = new int[101][];
        String[] disposals = new String[101];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new int[] {0, 0, 1, 1, 1, i};
            disposals[i] = "none";
        }
        return gif(frames, disposals);
    }

    /** Waits until no image or GIF download thread is running. */
    private static void awaitDownloads() throws InterruptedException {
        // Polls up to 200 times at 50 ms, about 10 seconds, before failing.
        for (int i = 0; i < 200; i++) {
            boolean running = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                running |= thread.isAlive() && thread.getName().startsWith("EisenHolo ");
            }
            if (!running) return;
            Thread.sleep(50);
        }
        fail("download still running");
    }

    private static File cacheFile(String url, String extension) {
        // A cache file is named by the hex of the URL's hashCode plus the extension.
        return file("config/eisenholo/imagecache/" + Integer.toHexString(url.hashCode()) + extension);
    }

    private static TextureManager textures() {
        return Minecraft.func_71410_x().func_110434_K();
    }

    @Test
    public void staticImageDownloadsAndIsCached() throws Exception {
        String url = base + "/a.png";
        RemoteImageTexture texture = ImageCache.getOrCreate(url);
        ResourceLocation location = ImageCache.getLocation(url);
        // The texture is registered under its location before the download ends.
        assertSame(texture, textures().func_110581_b(location));
        awaitDownloads();
        assertEquals(3, texture.imgWidth);
        assertEquals(2, texture.imgHeight);
        assertTrue(cacheFile(url, ".png").isFile());

        // A new texture for the URL reads the cache file, without a request.
        int before = hits.get();
        // clearAll(false) drops the textures but keeps the files. The new texture knows its width
        // at once, and hits stays the same.
        ImageCache.clearAll(false);
        assertEquals(3, ImageCache.getOrCreate(url).imgWidth);
        assertEquals(before, hits.get());

        // An unreadable cache file is discarded and downloaded again.
        ImageCache.clearAll(false);
        // Garbage in the cache file sends getOrCreate back to the server: one more request, and
        // the real height of 2.
        java.nio.file.Files.write(cacheFile(url, ".png").toPath(), "garbage".getBytes("UTF-8"));
        texture = ImageCache.getOrCreate(url);
        awaitDownloads();
        assertEquals(before + 1, hits.get());
        assertEquals(2, texture.imgHeight);

        // clearAll(true) counts the one texture, unregisters it and empties the cache folder.
        assertEquals(1, ImageCache.clearAll(true));
        assertNull(textures().func_110581_b(location));
        assertEquals(0, file("config/eisenholo/imagecache").list().length);
    }

    @Test
    public void badDownloadsLeaveNoImage() throws Exception {
        // A 404, an oversize announced length and a non-image body all end with width 0 and no
        // cache file.
        for (String path : new String[] {"/missing.png", "/big.png", "/text.png"}) {
            RemoteImageTexture texture = ImageCache.getOrCreate(base + path);
            awaitDownloads();
            assertEquals(path, 0, texture.imgWidth);
            assertFalse(path, cacheFile(base + path, ".png").exists());
        }
    }

    @Test
    public void animationIsByExtension() {
        // The check is expected to trim, ignore case, drop the query and fragment, and look only
        // at the last extension of the path. So .gif.png is not animated, and a .gif after ?
        // belongs to the query.
        assertTrue(ImageCache.isAnimated(" HTTP://h/A.GIF?x=1#top"));
        assertFalse(ImageCache.isAnimated("http://h/a.gif.png"));
        assertFalse(ImageCache.isAnimated("http://h/gif?.gif"));
        assertFalse(ImageCache.isAnimated(null));
    }

    @Test
    public void animatedGifComposesFramesAndCycles() throws Exception {
        AnimatedGifHandle handle = ImageCache.getOrCreateAnimated(base + "/anim.gif");
        awaitDownloads();
        // The download alone does not make the handle ready; the next game tick does.
        assertFalse(handle.isReady());
        game.tick();
        assertTrue(handle.isReady());
        assertEquals(4, handle.width);
        assertEquals(4, handle.height);
        assertTrue(cacheFile(base + "/anim.gif", ".gif").isFile());
        ResourceLocation first = handle.firstFrame();
        // Frame 0 covers 0 to 99 ms, frame 1 100 to 299, frame 2 300 to 349 and frame 3 350 to
        // 649. 749 wraps to 749 - 650 = 99, which is frame 0.
        assertSame(first, handle.currentFrame(0));
        assertTrue(handle.currentFrame(150).toString().contains("_1_"));
        assertTrue(handle.currentFrame(320).toString().contains("_2_"));
        assertTrue(handle.currentFrame(400).toString().contains("_3_"));
        assertSame(first, handle.currentFrame(650 + 99));

        GifDecoder.Result result = GifDecoder.decode(new ByteArrayInputStream(gif));
        assertEquals(650, result.totalDurationMs);
        // The columns are pixels (0,0), (3,3) and (3,0). Frame 2's transparent (3,3) comes from
        // clearing frame 1's blue square to background. Frame 3's red (0,0) comes from restoring
        // the canvas to its state before frame 2's green pixel.
        int[][] expected = {
            {0xFFFF0000, 0xFFFF0000, 0xFFFF0000},
            {0xFFFF0000, 0xFF0000FF, 0xFFFF0000},
            {0xFF00FF00, 0x00000000, 0xFFFF0000},
            {0xFFFF0000, 0x00000000, 0xFFFFFFFF},
        };
        for (int i = 0; i < 4; i++) {
            BufferedImage frame = result.frames.get(i);
            int[] actual = {frame.getRGB(0, 0), frame.getRGB(3, 3), frame.getRGB(3, 0)};
            for (int p = 0; p < 3; p++) assertEquals("frame " + i + " pixel " + p, expected[i][p], actual[p]);
        }

        handle.release(textures());
        assertFalse(handle.isReady());
        assertNull(textures().func_110581_b(first));
    }

    @Test
    public void gifLimits() throws Exception {
        // The 101-frame GIF never becomes ready and is never written to the cache.
        AnimatedGifHandle handle = ImageCache.getOrCreateAnimated(base + "/many.gif");
        awaitDownloads();
        game.tick();
        assertFalse(handle.isReady());
        assertFalse(cacheFile(base + "/many.gif", ".gif").exists());
        try {
            // A 1x1 frame at x 2048 needs a 2049x1 canvas, one past the 2048 limit.
            GifDecoder.decode(new ByteArrayInputStream(gif(new int[][] {{2048, 0, 1, 1, 1, 0}}, new String[] {"none"})));
            fail("a canvas over 2048 is refused");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("2049x1"));
        }
        // Every frame keeps a full canvas, so 9 frames on a 2048x2048 canvas are too many.
        int[][] frames = new int[9][];
        String[] disposals = new String[9];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new int[] {2047, 2047, 1, 1, 1, i};
            disposals[i] = "none";
        }
        try {
            GifDecoder.decode(new ByteArrayInputStream(gif(frames, disposals)));
            fail("9 frames of 2048x2048 are refused");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("9 frames de 2048x2048"));
        }
    }
}
