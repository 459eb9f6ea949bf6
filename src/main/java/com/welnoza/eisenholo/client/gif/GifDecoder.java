/*
 * Turns a GIF stream into full-canvas ARGB frames plus per-frame delays, using the ImageIO GIF
 * reader. A first pass over each frame's ImageDescriptor works out the canvas size and rejects
 * oversized input before any pixel buffer is allocated. A second pass draws every frame onto one
 * shared canvas, first applying the previous frame's disposal method, then stores a copy of the
 * canvas as that frame. The reader and image stream are released in a finally block on both
 * success and failure.
 */
package com.welnoza.eisenholo.client.gif;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes a GIF (animated or not) into a sequence of fully-composed RGBA frames,
 * handling each frame's offset, disposal method and per-frame delay.
 */
public final class GifDecoder {

    /**
     * Only the static decode method is used, so no instances are made.
     */
    private GifDecoder() {
    }

    /** Decoded GIF: canvas size, the composed frames and how long to show each. */
    public static final class Result {
        public final int width;
        public final int height;
        /** Composed full-canvas RGBA frames, in display order. Never empty. */
        public final List<BufferedImage> frames;
        /** Per-frame delay in milliseconds; same length as {@link #frames}. */
        public final int[] frameDelaysMs;
        /** Sum of {@link #frameDelaysMs}, never <= 0. */
        public final int totalDurationMs;

        /**
         * Called only from decode; the list and array are stored as given.
         */
        Result(int width, int height, List<BufferedImage> frames, int[] frameDelaysMs, int totalDurationMs) {
            this.width = width;
            this.height = height;
            this.frames = frames;
            this.frameDelaysMs = frameDelaysMs;
            this.totalDurationMs = totalDurationMs;
        }
    }

    /** Refuse anything huge before allocating canvas buffers. */
    private static final int MAX_FRAMES = 100;
    /**
     * The limit is per side. One ARGB canvas at 2048x2048 is 16 MiB, and every frame keeps its own
     * copy, so the frames together are held to MAX_TOTAL_PIXELS (128 MiB).
     */
    private static final int MAX_CANVAS_SIZE = 2048;
    /**
     * 32 Mi pixels at 4 bytes each is 128 MiB. A 2048x2048 canvas (4 Mi pixels) therefore allows 8
     * frames, and a 512x512 canvas allows 128, where MAX_FRAMES already caps it at 100.
     */
    private static final long MAX_TOTAL_PIXELS = 32L * 1024 * 1024;

    public static Result decode(InputStream in) throws IOException {
        // ImageIO returns null when no stream provider accepts the input, so that case becomes an
        // IOException.
        ImageInputStream iis = ImageIO.createImageInputStream(in);
        if (iis == null) {
            throw new IOException("Nao foi possivel abrir o GIF.");
        }
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
        if (!readers.hasNext()) {
            throw new IOException("Nenhum leitor de GIF disponivel.");
        }
        // The first registered GIF reader is used.
        ImageReader reader = readers.next();
        try {
            // seekForwardOnly is false because each frame's metadata is read twice and its pixels
            // once, by index. ignoreMetadata is false so the GIF metadata trees stay available.
            reader.setInput(iis, false, false);

            // Passing true makes the reader scan the whole stream to count frames, so a count
            // above MAX_FRAMES is rejected before any pixels are decoded.
            int frameCount = reader.getNumImages(true);
            if (frameCount <= 0) {
                throw new IOException("GIF sem frames.");
            }
            if (frameCount > MAX_FRAMES) {
                throw new IOException("GIF com frames demais (" + frameCount + ").");
            }

            // Canvas size = max extent of every frame.
            int canvasW = 1;
            // The canvas starts at 1x1 and grows to the farthest right and bottom frame edge. For
            // example, a frame at offset (10,5) sized 30x20 makes it at least 40x25. A missing
            // width or height counts as 1 here.
            int canvasH = 1;
            for (int i = 0; i < frameCount; i++) {
                IIOMetadataNode root = frameTree(reader, i);
                IIOMetadataNode desc = findNode(root, "ImageDescriptor");
                int ox = attrInt(desc, "imageLeftPosition", 0);
                int oy = attrInt(desc, "imageTopPosition", 0);
                int fw = attrInt(desc, "imageWidth", 1);
                int fh = attrInt(desc, "imageHeight", 1);
                canvasW = Math.max(canvasW, ox + fw);
                canvasH = Math.max(canvasH, oy + fh);
            }
            if (!isSizeSafe(canvasW, canvasH)) {
                throw new IOException("GIF muito grande: " + canvasW + "x" + canvasH);
            }
            // The long cast keeps the product from overflowing int. For example, 1000x1000 with 40
            // frames gives 40,000,000, which exceeds 33,554,432 and is rejected.
            if ((long) canvasW * canvasH * frameCount > MAX_TOTAL_PIXELS) {
                throw new IOException("GIF muito grande: " + frameCount + " frames de " + canvasW + "x" + canvasH);
            }

            // This single canvas is mutated frame after frame, so each frame's result builds on
            // the ones before it.
            BufferedImage canvas = new BufferedImage(canvasW, canvasH, BufferedImage.TYPE_INT_ARGB);
            BufferedImage savedForRestore = null;
            // Disposal applies after a frame has been shown, so the previous frame's method and
            // rectangle are carried into the next iteration.
            String prevDisposal = "none";
            int prevX = 0;
            int prevY = 0;
            int prevW = canvasW;
            int prevH = canvasH;

            List<BufferedImage> composed = new ArrayList<BufferedImage>(frameCount);
            List<Integer> delays = new ArrayList<Integer>(frameCount);
            int totalMs = 0;

            for (int i = 0; i < frameCount; i++) {
                IIOMetadataNode root = frameTree(reader, i);
                IIOMetadataNode gce = findNode(root, "GraphicControlExtension");

                String disposal = gce != null ? gce.getAttribute("disposalMethod") : "none";
                int delayMs = 100;
                if (gce != null) {
                    // delayTime is in hundredths of a second. A value of 0 becomes 20 ms, 5
                    // becomes 50 ms, and an absent attribute gives 10, which is 100 ms. A frame
                    // without a GraphicControlExtension keeps 100 ms.
                    int hundredths = attrInt(gce, "delayTime", 10);
                    delayMs = Math.max(20, hundredths * 10); // floor so no instant/strobing frames
                }
                IIOMetadataNode desc = findNode(root, "ImageDescriptor");
                int ox = attrInt(desc, "imageLeftPosition", 0);
                int oy = attrInt(desc, "imageTopPosition", 0);
                // Unlike the sizing pass, a missing size here defaults to the whole canvas, so a
                // later background restore would clear everything.
                int fw = attrInt(desc, "imageWidth", canvasW);
                int fh = attrInt(desc, "imageHeight", canvasH);

                // --- restore canvas per the PREVIOUS frame's disposal method ---
                if (i == 0) {
                    // The first frame always starts from a fully transparent canvas.
                    clearRect(canvas, 0, 0, canvasW, canvasH);
                } else if ("restoreToPrevious".equals(prevDisposal) && savedForRestore != null) {
                    Graphics2D gr = canvas.createGraphics();
                    gr.setComposite(AlphaComposite.Src);
                    // The Src composite makes the snapshot overwrite the canvas exactly, including
                    // its transparent pixels.
                    gr.drawImage(savedForRestore, 0, 0, null);
                    gr.dispose();
                } else if ("restoreToBackgroundColor".equals(prevDisposal)
                        || "restoreToBackground".equals(prevDisposal)) {
                    // Background disposal clears only the previous frame's rectangle, and it
                    // clears to transparent rather than to a background colour.
                    clearRect(canvas, prevX, prevY, prevW, prevH);
                }

                // snapshot the canvas BEFORE drawing this frame if THIS frame asks
                // to be restored-to-previous once shown
                savedForRestore = "restoreToPrevious".equals(disposal) ? deepCopy(canvas) : null;

                // --- composite this frame (source-over; transparent pixels show) ---
                BufferedImage raw = reader.read(i);
                Graphics2D g = canvas.createGraphics();
                // SrcOver means transparent pixels in this frame leave the earlier canvas content
                // visible beneath them.
                g.setComposite(AlphaComposite.SrcOver);
                g.drawImage(raw, ox, oy, null);
                g.dispose();

                // A copy is required because the canvas keeps changing in later iterations;
                // without it every stored frame would show the final state.
                composed.add(deepCopy(canvas));
                delays.add(Integer.valueOf(delayMs));
                totalMs += delayMs;

                // A null disposal is stored as "none", so none of the restore branches fire on the
                // next frame.
                prevDisposal = disposal != null ? disposal : "none";
                prevX = ox;
                prevY = oy;
                prevW = fw;
                prevH = fh;
            }

            if (composed.isEmpty()) {
                throw new IOException("GIF sem frames validos.");
            }
            int[] delayArr = new int[delays.size()];
            for (int i = 0; i < delayArr.length; i++) {
                delayArr[i] = delays.get(i).intValue();
            }
            // Example: three frames with delayTime 0, 5 and 10 sum to 20 + 50 + 100 = 170 ms.
            int duration = totalMs <= 0 ? 100 * composed.size() : totalMs;
            return new Result(canvasW, canvasH, composed, delayArr, duration);
        } finally {
            reader.dispose();
            iis.close();
        }
    }

    private static IIOMetadataNode frameTree(ImageReader reader, int index) throws IOException {
        IIOMetadata meta = reader.getImageMetadata(index);
        // Returns the reader's native GIF metadata tree for that frame, where ImageDescriptor and
        // GraphicControlExtension live.
        return (IIOMetadataNode) meta.getAsTree(meta.getNativeMetadataFormatName());
    }

    /**
     * Searches only the direct children and returns the first name match, ignoring case. A null
     * root gives null, which attrInt then turns into the default.
     */
    private static IIOMetadataNode findNode(IIOMetadataNode root, String name) {
        if (root == null) {
            return null;
        }
        for (int i = 0; i < root.getLength(); i++) {
            if (root.item(i) instanceof IIOMetadataNode) {
                IIOMetadataNode child = (IIOMetadataNode) root.item(i);
                if (name.equalsIgnoreCase(child.getNodeName())) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * A missing node, an empty or absent attribute, or an unparsable number all yield def;
     * surrounding whitespace is trimmed first.
     */
    private static int attrInt(IIOMetadataNode node, String attr, int def) {
        if (node == null) {
            return def;
        }
        String v = node.getAttribute(attr);
        if (v == null || v.isEmpty()) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    private static void clearRect(BufferedImage canvas, int x, int y, int w, int h) {
        Graphics2D g = canvas.createGraphics();
        // The Clear composite sets the covered pixels to fully transparent; any part of the
        // rectangle outside the canvas is clipped away.
        g.setComposite(AlphaComposite.Clear);
        g.fillRect(x, y, w, h);
        g.dispose();
    }

    private static BufferedImage deepCopy(BufferedImage src) {
        BufferedImage copy = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = copy.createGraphics();
        // Src copies colour and alpha unchanged instead of blending them onto the new image.
        g.setComposite(AlphaComposite.Src);
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return copy;
    }

    private static boolean isSizeSafe(int w, int h) {
        // Both sides must fall in 1..2048 inclusive.
        return w > 0 && h > 0 && w <= MAX_CANVAS_SIZE && h <= MAX_CANVAS_SIZE;
    }
}
