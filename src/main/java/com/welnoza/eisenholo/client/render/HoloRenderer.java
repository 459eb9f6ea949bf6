package com.welnoza.eisenholo.client.render;

import com.welnoza.eisenholo.client.AnimatedGifHandle;
import com.welnoza.eisenholo.client.HoloClientStore;
import com.welnoza.eisenholo.client.HoloGuard;
import com.welnoza.eisenholo.client.ImageCache;
import com.welnoza.eisenholo.client.RemoteImageTexture;
import com.welnoza.eisenholo.config.HoloConfig;
import com.welnoza.eisenholo.holo.BillboardMode;
import com.welnoza.eisenholo.holo.HoloSpec;

import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderWorldLastEvent;

import org.lwjgl.opengl.GL11;

/**
 * Client-side hologram renderer. Subscribed to the FORGE bus for
 * {@link RenderWorldLastEvent} so each quad is drawn AFTER all world geometry.
 */
public class HoloRenderer {

    /** Thread-safe runner queue, drained on the client tick on the main thread. */
    private static final ConcurrentLinkedQueue<Runnable> MAIN_THREAD_TASKS = new ConcurrentLinkedQueue<Runnable>();

    /** Queues a task to run on the client main thread on the next tick. */
    public static void runOnClient(Runnable task) {
        // May be called from any thread; the task runs on the main thread at the start of the next
        // tick.
        MAIN_THREAD_TASKS.add(task);
    }

    /** Drains the {@link #runOnClient} queue at the start of each client tick. */
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the START phase runs, so each queued task runs once per tick, before that tick's
        // work.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        Runnable task;
        // Drains until empty, so a task queued while draining runs in the same tick.
        while ((task = MAIN_THREAD_TASKS.poll()) != null) {
            task.run();
        }
    }

    /** Drop every received hologram when leaving a server. */
    @SubscribeEvent
    public void onDisconnect(FMLNetworkEvent.ClientDisconnectionFromServerEvent event) {
        // Without this, one server's holograms would still draw after joining another server.
        HoloClientStore.clear();
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        if (!HoloConfig.clientEnabled || !HoloGuard.isAuthorized()) {
            return;
        }
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e == null || mc.field_71451_h == null) {
            return;
        }
        if (HoloClientStore.count() == 0) {
            return;
        }

        final int playerDim = mc.field_71441_e.field_73011_w.field_76574_g;
        // Camera position in world coords (absolute).
        final double camX = TileEntityRendererDispatcher.field_147554_b;
        final double camY = TileEntityRendererDispatcher.field_147555_c;
        final double camZ = TileEntityRendererDispatcher.field_147552_d;
        final double camEyeY = camY + mc.field_71451_h.func_70047_e();
        // One timestamp per pass keeps every hologram that shares a GIF on the same frame.
        final long nowMillis = System.currentTimeMillis();

        // Sort the holograms by distance from the camera eye, farthest first, so
        // nearer quads are blended over farther ones.
        List<HoloSpec> ordered = HoloClientStore.snapshot();
        Collections.sort(ordered, new Comparator<HoloSpec>() {
            @Override
            public int compare(HoloSpec a, HoloSpec b) {
                // Comparing b to a sorts in descending order, farthest first.
                return Double.compare(distSq(b, camX, camEyeY, camZ), distSq(a, camX, camEyeY, camZ));
            }
        });

        // GL state is pushed only once a hologram actually draws, and endState pops it only if it
        // was pushed.
        boolean inState = false;
        for (HoloSpec holo : ordered) {
            if (!holo.visible || holo.dimension != playerDim) {
                continue;
            }
            if (holo.url == null || holo.url.isEmpty()) {
                continue;
            }
            double dx = holo.x - camX;
            double dy = holo.y - camEyeY;
            double dz = holo.z - camZ;
            // Respect the holo's own render distance, further capped by the client
            // config so users can lower GPU cost globally.
            double effective = Math.min(holo.renderDistance, HoloConfig.clientMaxRenderDistance);
            double distSq = dx * dx + dy * dy + dz * dz;
            if (distSq > effective * effective) {
                continue;
            }

            // Resolved before beginState so that frames still loading never cause a state push.
            Image image = resolve(holo.url, nowMillis);
            if (image == null) {
                continue; // still loading or failed
            }

            if (!inState) {
                beginState();
                inState = true;
            }
            // Translation is relative to camY, while sorting, range and billboard angles measure
            // from camEyeY.
            draw(mc, holo, image, holo.x - camX, holo.y - camY, holo.z - camZ, camX, camEyeY, camZ);
        }
        if (inState) {
            endState();
        }
    }

    /** Squared distance from a hologram to the given camera point. */
    private static double distSq(HoloSpec holo, double camX, double camEyeY, double camZ) {
        double dx = holo.x - camX;
        double dy = holo.y - camEyeY;
        double dz = holo.z - camZ;
        return dx * dx + dy * dy + dz * dz;
    }

    /** A drawable frame: which texture to bind plus its natural pixel size. */
    private static final class Image {
        final ResourceLocation texture;
        final int width;
        final int height;

        Image(ResourceLocation texture, int width, int height) {
            this.texture = texture;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Resolves which frame of {@code url} to draw right now. A static image yields
     * one frame; an animated GIF yields the frame for the current time.
     * Returns {@code null} if it isn't ready yet or failed.
     */
    private static Image resolve(String url, long nowMillis) {
        if (ImageCache.isAnimated(url)) {
            AnimatedGifHandle gif = ImageCache.getOrCreateAnimated(url);
            if (gif == null || !gif.isReady()) {
                return null;
            }
            // With animation off, only the first frame is shown.
            ResourceLocation loc = HoloConfig.clientAnimatedGifs
                    ? gif.currentFrame(nowMillis)
                    : gif.firstFrame();
            // Zero sizes are rejected because draw divides by the image width.
            if (loc == null || gif.width <= 0 || gif.height <= 0) {
                return null;
            }
            return new Image(loc, gif.width, gif.height);
        }
        RemoteImageTexture tex = ImageCache.getOrCreate(url);
        if (tex == null || tex.imgWidth <= 0 || tex.imgHeight <= 0) {
            return null;
        }
        ResourceLocation loc = ImageCache.getLocation(url);
        if (loc == null) {
            return null;
        }
        return new Image(loc, tex.imgWidth, tex.imgHeight);
    }

    /**
     * One-time GL state for the hologram pass: depth writes off so overlapping
     * holos don't occlude each other, alpha test disabled so partial-alpha pixels
     * render (all alpha goes through the blend function and vertex-color alpha instead).
     */
    private static void beginState() {
        // The pushed attributes cover the enables, blend function, depth mask and current colour.
        // endState pops them with the matrix in reverse order.
        GL11.glPushAttrib(GL11.GL_CURRENT_BIT | GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT
                | GL11.GL_DEPTH_BUFFER_BIT);
        GL11.glPushMatrix();

        RenderHelper.func_74518_a();

        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glDisable(GL11.GL_FOG);
        GL11.glEnable(GL11.GL_TEXTURE_2D);

        GL11.glEnable(GL11.GL_BLEND);
        OpenGlHelper.func_148821_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO);

        // Alpha test OFF: alpha only fades via vertex color alpha through the blend function.
        GL11.glDisable(GL11.GL_ALPHA_TEST);

        // Depth writes OFF so holograms never block themselves or each other;
        // the depth test itself is left untouched.
        GL11.glDepthMask(false);

        // Pre-set to no culling; draw() re-enables back-face cull on FIXED
        // holograms that are not double-sided.
        GL11.glDisable(GL11.GL_CULL_FACE);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
        // Texturing is switched off on the unit selected here, and the selection then goes back to
        // the other unit, where the image is later bound. endState reverses this.
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);
    }

    /** Restores every GL state {@link #beginState} touched. */
    private static void endState() {
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77476_b);
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        OpenGlHelper.func_77473_a(OpenGlHelper.field_77478_a);

        GL11.glDepthMask(true);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        GL11.glPopMatrix();
        GL11.glPopAttrib();
    }

    /**
     * Draws one hologram as a textured quad at the given camera-relative offset,
     * rotated per its billboard mode: FULL faces the camera eye, YAW only swivels
     * around the Y axis, anything else uses the hologram's fixed yaw/pitch.
     */
    private static void draw(Minecraft mc, HoloSpec holo, Image image, double offsetX, double offsetY, double offsetZ,
                             double camX, double camEyeY, double camZ) {
        float width = holo.width;
        // A height of 0 or less takes the image aspect: width 4 on a 200x100 image gives height 2.
        float height = holo.height > 0 ? holo.height : width * image.height / image.width;
        float halfW = width * 0.5f;
        float halfH = height * 0.5f;
        // alpha is a percentage, so 75 gives 0.75.
        float alpha = holo.alpha / 100.0f;

        GL11.glPushMatrix();
        GL11.glTranslated(offsetX, offsetY, offsetZ);

        switch (holo.billboard) {
            case FULL: {
                double dx = camX - holo.x;
                double dy = camEyeY - holo.y;
                double dz = camZ - holo.z;
                double hLen = Math.sqrt(dx * dx + dz * dz);
                // atan2(dx, dz) gives 0 degrees with the camera straight along +Z and 90 degrees
                // along +X.
                float yawDeg = (float) Math.toDegrees(Math.atan2(dx, dz));
                float pitchDeg = (float) (-Math.toDegrees(Math.atan2(dy, hLen)));
                GL11.glRotatef(yawDeg, 0.0f, 1.0f, 0.0f);
                GL11.glRotatef(pitchDeg, 1.0f, 0.0f, 0.0f);
                break;
            }
            case YAW: {
                // Swivel around Y only; the holo stays vertical.
                double dx = camX - holo.x;
                double dz = camZ - holo.z;
                float yawDeg = (float) (Math.toDegrees(Math.atan2(dx, dz)));
                GL11.glRotatef(yawDeg, 0.0f, 1.0f, 0.0f);
                break;
            }
            case FIXED:
            default:
                GL11.glRotatef(holo.yaw, 0.0f, 1.0f, 0.0f);
                GL11.glRotatef(holo.pitch, 1.0f, 0.0f, 0.0f);
                break;
        }

        // Back-face culling only for FIXED holograms that are not double-sided.
        final boolean cull = holo.billboard == BillboardMode.FIXED && !holo.doubleSided;
        // Culling is switched back off after this draw so the next hologram starts unculled, as
        // beginState left it.
        if (cull) {
            GL11.glEnable(GL11.GL_CULL_FACE);
        }

        mc.func_110434_K().func_110577_a(image.texture);
        Tessellator tessellator = Tessellator.field_78398_a;
        tessellator.func_78382_b();
        // The colour is set before the vertices so the alpha applies to all four corners.
        tessellator.func_78369_a(1.0f, 1.0f, 1.0f, alpha);
        // The quad is centred on the hologram in its local XY plane. v = 1 at the bottom keeps the
        // image upright.
        tessellator.func_78374_a(-halfW, -halfH, 0.0, 0.0, 1.0);
        tessellator.func_78374_a(halfW, -halfH, 0.0, 1.0, 1.0);
        tessellator.func_78374_a(halfW, halfH, 0.0, 1.0, 0.0);
        tessellator.func_78374_a(-halfW, halfH, 0.0, 0.0, 0.0);
        tessellator.func_78381_a();

        if (cull) {
            GL11.glDisable(GL11.GL_CULL_FACE);
        }
        GL11.glPopMatrix();
    }
}
