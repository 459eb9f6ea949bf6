/*
 * Draws the virtual elements kept in VirtualClientStore and turns right-clicks on touch elements
 * into server messages. The client tick advances the age of each cached item entity so it spins,
 * and a disconnect empties the store. The last-world-render event draws items and then texts,
 * relative to the camera, after checking the store, config, HoloGuard and the world; all GL
 * changes are undone in a finally block. The mouse handler calls tryTouch, which casts the view
 * ray against every touch box and picks the nearest one that is not behind the targeted block. A
 * message is sent only when the cooldown has passed, but any hit consumes the click.
 */
package com.welnoza.eisenholo.virtual.client;

import com.welnoza.eisenholo.EisenHoloMod;
import com.welnoza.eisenholo.client.HoloGuard;
import com.welnoza.eisenholo.client.render.HoloRenderer;
import com.welnoza.eisenholo.config.HoloConfig;
import com.welnoza.eisenholo.network.MessageVirtualTouch;
import com.welnoza.eisenholo.virtual.VirtualElement;

import cpw.mods.fml.common.eventhandler.EventPriority;
import cpw.mods.fml.common.eventhandler.SubscribeEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.culling.Frustrum;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.tileentity.TileEntityRendererDispatcher;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.util.AxisAlignedBB;
import net.minecraft.util.MovingObjectPosition;
import net.minecraft.util.Vec3;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;

import org.lwjgl.opengl.GL11;

/**
 * EisenHolo - render dos elementos virtuais lidos de VirtualClientStore.
 *
 *   - Textos: billboard com fundo semitransparente, cull por frustum + distância.
 *   - Itens 3D: EntityItem reutilizado por element, cull por frustum + distância.
 *   - Touch holograms: ray-cast client-side e notificado ao servidor por MessageVirtualTouch
 */
public class VirtualRenderer
{
    /** Escala dos textos. */
    private static final float NAMETAG_SCALE = 0.02666667f;

    /** Intervalo mínimo entre toques enviados ao servidor. */
    private static final long TOUCH_COOLDOWN_MS = 150L;
    /**
     * Shared by every tryTouch call; starting at zero means the first hit always passes the
     * cooldown check.
     */
    private static long lastTouch;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event)
    {
        // Tick events fire in both START and END phases, so filtering on END advances the
        // animation once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.func_147113_T() || mc.field_71441_e == null) return; // no pause
        // Gira os itens 3D (field_70292_b = age)
        for (VirtualClientStore.Entry entry : VirtualClientStore.ITEMS)
        {
            // Entries whose item entity has not been built yet, because they were never in view,
            // are skipped here; the age counter is what the item renderer uses for the spin.
            if (entry.prop != null) entry.prop.field_70292_b++;
        }
    }

    @SubscribeEvent
    public void onDisconnect(FMLNetworkEvent.ClientDisconnectionFromServerEvent event)
    {
        // The store uses an unsynchronized HashMap and ArrayLists that the tick, render and mouse
        // handlers iterate, so the clearing is handed to HoloRenderer.runOnClient rather than done
        // inline.
        HoloRenderer.runOnClient(new Runnable()
        {
            @Override
            public void run()
            {
                VirtualClientStore.clear();
            }
        });
    }

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event)
    {
        // The cheapest checks come first, so an empty store or disabled config skips everything,
        // including the authorization call.
        if (VirtualClientStore.count() == 0 || !HoloConfig.clientEnabled) return;
        if (!HoloGuard.isAuthorized()) return; // <- porta de segurança
        Minecraft mc = Minecraft.func_71410_x();
        // field_71451_h is the same viewpoint entity tryTouch casts its ray from; without it there
        // is no camera to render for.
        if (mc.field_71441_e == null || mc.field_71451_h == null) return;

        float partialTicks = event.partialTicks;
        // Elements carry a dimension id and are skipped unless it matches the current world's.
        int dimension = mc.field_71441_e.field_73011_w.field_76574_g;

        // Origem da renderização (posição interpolada da câmara)
        double camX = TileEntityRendererDispatcher.field_147554_b;
        // GL's origin sits at the camera during this event, so every element is later translated
        // by its position minus these values.
        double camY = TileEntityRendererDispatcher.field_147555_c;
        double camZ = TileEntityRendererDispatcher.field_147552_d;

        Frustrum frustum = new Frustrum();
        // Placing the frustum at the camera lets the later box checks use absolute world
        // coordinates.
        frustum.func_78547_a(camX, camY, camZ);

        // Saves enable flags, blend, lighting, depth mask and current color so the finally block
        // can restore them even if a render call throws.
        GL11.glPushAttrib(GL11.GL_ENABLE_BIT | GL11.GL_COLOR_BUFFER_BIT | GL11.GL_LIGHTING_BIT
                | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_CURRENT_BIT);
        mc.field_71460_t.func_78463_b(partialTicks); // enableLightmap
        try
        {
            if (!VirtualClientStore.ITEMS.isEmpty())
            {
                // Items are drawn first so the occluded text pass, which tests depth, is hidden
                // behind them as it is behind terrain.
                renderItems(mc, frustum, dimension, camX, camY, camZ, partialTicks);
            }
            // Texts are hidden with the HUD (F1), while items are still drawn.
            if (!VirtualClientStore.TEXTS.isEmpty() && !mc.field_71474_y.field_74319_N) // hideGUI
            {
                renderTexts(mc, frustum, dimension, camX, camY, camZ);
            }
        }
        finally
        {
            mc.field_71460_t.func_78483_a(partialTicks); // disableLightmap
            GL11.glColor4f(1f, 1f, 1f, 1f);
            GL11.glPopAttrib();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Textos: billboard completo (yaw e pitch)
    // ---------------------------------------------------------------------------------------------
    private static void renderTexts(Minecraft mc, Frustrum frustum, int dimension,
                                    double camX, double camY, double camZ)
    {
        RenderManager rm = RenderManager.field_78727_a;
        FontRenderer font = mc.field_71466_p;
        // Without a font renderer no text can be measured or drawn.
        if (font == null) return;

        // Comparing squared distances avoids a square root; a distance of 32 gives a limit of
        // 1024.
        final double maxDistSq = HoloConfig.clientTextDistance * HoloConfig.clientTextDistance;
        Tessellator tess = Tessellator.field_78398_a;
        WorldClient world = mc.field_71441_e;

        for (VirtualClientStore.Entry entry : VirtualClientStore.TEXTS)
        {
            VirtualElement el = entry.element;
            String text = el.text;
            if (el.dimension != dimension || text == null || text.isEmpty()) continue;

            double relX = el.x - camX, relY = el.y - camY, relZ = el.z - camZ;
            if (relX * relX + relY * relY + relZ * relZ > maxDistSq) continue;
            // The cull box is 4 blocks wide and 0.4 tall around the anchor.
            if (!frustum.func_78548_b(el.x - 2d, el.y - 0.3d, el.z - 2d,
                    el.x + 2d, el.y + 0.1d, el.z + 2d)) continue;

            // floor keeps negative coordinates in the right block, so -0.5 samples block -1 rather
            // than 0.
            int light = world.func_72802_i(floor(el.x), floor(el.y), floor(el.z), 0);
            // Packed brightness holds block light in the low 16 bits and sky light in the high 16;
            // 15728880 splits into 240 and 240.
            OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, light % 65536, light / 65536);

            GL11.glPushMatrix();
            GL11.glTranslated(relX, relY, relZ);
            GL11.glNormal3f(0.0F, 1.0F, 0.0F);
            // Billboard: desfaz yaw e pitch da câmara
            GL11.glRotatef(-rm.field_78735_i, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(rm.field_78732_j, 1.0F, 0.0F, 0.0F);
            // The negative X and Y scales flip the font's downward Y axis and mirrored X; at this
            // scale the 8-pixel font height is about 0.21 blocks.
            GL11.glScalef(-NAMETAG_SCALE, -NAMETAG_SCALE, NAMETAG_SCALE);

            GL11.glDisable(GL11.GL_LIGHTING);
            GL11.glDepthMask(false);
            // With depth test and writes off, the backing quad and the faint pass draw over blocks
            // in front.
            GL11.glDisable(GL11.GL_DEPTH_TEST);
            GL11.glEnable(GL11.GL_BLEND);
            // ONE/ZERO keep the source alpha.
            OpenGlHelper.func_148821_a(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA,
                    GL11.GL_ONE, GL11.GL_ZERO); // tryBlendFuncSeparate

            // Centring on half the width: a 50-pixel string gives a quad from -26 to 26 across and
            // -1 to 8 down, one pixel of padding around the glyphs.
            int halfWidth = font.func_78256_a(text) / 2;
            // Texturing is off so the quad is a flat black at 25% alpha.
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            tess.func_78382_b(); // startDrawingQuads
            tess.func_78369_a(0.0F, 0.0F, 0.0F, 0.25F); // setColorRGBA
            tess.func_78377_a(-halfWidth - 1, -1, 0); // addVertex
            tess.func_78377_a(-halfWidth - 1, 8, 0);
            tess.func_78377_a(halfWidth + 1, 8, 0);
            tess.func_78377_a(halfWidth + 1, -1, 0);
            tess.func_78381_a(); // draw
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            // The "see-through" pass only applies if clientTextSeeThrough == true.
            if (HoloConfig.clientTextSeeThrough)
            {
                // Alpha 0x20 (32 of 255) makes a faint copy that shows through walls because the
                // depth test is still off.
                font.func_78276_b(text, -halfWidth, 0, 0x20FFFFFF); // drawString
            }

            // Occluded pass, always drawn (respects obstacles).
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthMask(true);
            font.func_78276_b(text, -halfWidth, 0, 0xFFFFFFFF); // drawString

            GL11.glDisable(GL11.GL_BLEND);
            GL11.glColor4f(1f, 1f, 1f, 1f); // reset tint
            // Each entry pushes and pops its own matrix so translations never accumulate across
            // entries.
            GL11.glPopMatrix();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Itens: EntityItem reutilizado, Frustum e cull por distância antes de existir algum custo
    // ---------------------------------------------------------------------------------------------
    private static void renderItems(Minecraft mc, Frustrum frustum, int dimension,
                                    double camX, double camY, double camZ, float partialTicks)
    {
        // Items use the same squared distance limit as texts, taken from clientTextDistance.
        final double maxDistSq = HoloConfig.clientTextDistance * HoloConfig.clientTextDistance;
        WorldClient world = mc.field_71441_e;
        boolean lightingOn = false;

        for (VirtualClientStore.Entry entry : VirtualClientStore.ITEMS)
        {
            VirtualElement el = entry.element;
            if (el.dimension != dimension || el.item == null) continue;

            double relX = el.x - camX, relY = el.y - camY, relZ = el.z - camZ;
            if (relX * relX + relY * relY + relZ * relZ > maxDistSq) continue;
            // The item cull box is one block wide and spans from half a block below the anchor to
            // one above.
            if (!frustum.func_78548_b(el.x - 0.5d, el.y - 0.5d, el.z - 0.5d,
                    el.x + 0.5d, el.y + 1.0d, el.z + 0.5d)) continue;

            EntityItem prop = entry.prop;
            // A new entity is also built when the world instance changed, so a cached one never
            // refers to an earlier WorldClient.
            if (prop == null || prop.field_70170_p != world)
            {
                prop = new EntityItem(world, el.x, el.y, el.z, el.item);
                prop.field_70159_w = 0;
                prop.field_70181_x = 0;
                prop.field_70179_y = 0;
                entry.prop = prop;
            }

            // Standard item lighting is switched on once, and only if at least one item survives
            // culling; the flag also decides whether it is switched off after the loop.
            if (!lightingOn)
            {
                RenderHelper.func_74519_b(); // enableStandardItemLighting
                lightingOn = true;
            }

            // Brightness is sampled at the cached entity's position, which apply keeps in step
            // with the element.
            int light = prop.func_70070_b(partialTicks); // getBrightnessForRender
            OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, light % 65536, light / 65536);
            GL11.glColor4f(1f, 1f, 1f, 1f);

            // yaw 0 = nenhuma rotação para lá da animação de spin (field_70292_b)
            RenderManager.field_78727_a.func_147940_a(prop, relX, relY, relZ, 0f, partialTicks);
        }

        if (lightingOn)
        {
            RenderHelper.func_74518_a(); // disableStandardItemLighting
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Touch holograms: right-click sobre o bounding de um touch hologram ao alcance
    // ---------------------------------------------------------------------------------------------

    /** Prioridade alta: corre antes dos handlers de prioridade normal. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onMouse(MouseEvent event)
    {
        // Button 1 is the right button and buttonstate true is the press, so releases and other
        // buttons pass through untouched.
        if (event.button != 1 || !event.buttonstate || VirtualClientStore.TOUCHES.isEmpty()) return;
        // Cancelling stops the press from reaching normal use or place handling.
        if (tryTouch(Minecraft.func_71410_x())) event.setCanceled(true);
    }

    /** @return true se um touch hologram foi acertado (o clique é então consumido) */
    static boolean tryTouch(Minecraft mc)
    {
        // An open screen, a missing player, world or controller, or a failed authorization means
        // no hit and the click is left alone.
        if (mc.field_71462_r != null || mc.field_71439_g == null || mc.field_71441_e == null
                || mc.field_71442_b == null || !HoloGuard.isAuthorized()) return false;

        EntityLivingBase eye = mc.field_71451_h;
        if (eye == null) return false;

        Vec3 start = eye.func_70666_h(1.0f);
        Vec3 look = eye.func_70676_i(1.0f);
        // The ray runs from the eye along the look vector for the controller's reach.
        double reach = mc.field_71442_b.func_78757_d();
        Vec3 end = start.func_72441_c(look.field_72450_a * reach, look.field_72448_b * reach,
                look.field_72449_c * reach);

        // A parede vence: se o bloco mais perto estiver à frente, não há clique
        double blockDist = reach;
        MovingObjectPosition blocks = mc.field_71476_x;
        if (blocks != null && blocks.field_72313_a != MovingObjectPosition.MovingObjectType.MISS
                && blocks.field_72307_f != null)
        {
            // Any non-miss target counts, so a block or entity 3 blocks away caps hits at about
            // 3.01.
            blockDist = Math.min(blockDist, start.func_72438_d(blocks.field_72307_f));
        }

        // Caixa de toque: 0.8 de largura e 0.6 de altura a partir da posição do elemento
        int dimension = mc.field_71441_e.field_73011_w.field_76574_g;
        // Half the width either side gives a box TOUCH_WIDTH wide.
        final double half = VirtualElement.TOUCH_WIDTH / 2;

        VirtualElement best = null;
        double bestDist = Double.MAX_VALUE;

        for (VirtualClientStore.Entry entry : VirtualClientStore.TOUCHES)
        {
            VirtualElement element = entry.element;
            if (element.dimension != dimension) continue;

            AxisAlignedBB hit = AxisAlignedBB.func_72330_a(element.x - half, element.y,
                    element.z - half, element.x + half,
                    element.y + VirtualElement.TOUCH_HEIGHT, element.z + half);
            double dist;
            // An eye already inside the box counts as a hit at distance zero.
            if (hit.func_72318_a(start))
            {
                dist = 0d; // already inside the box
            }
            else
            {
                MovingObjectPosition result = hit.func_72327_a(start, end);
                // A null intercept means the ray misses this box within reach.
                if (result == null) continue;
                dist = start.func_72438_d(result.field_72307_f);
            }

            // The 0.01 margin lets a box flush with the targeted face still win; the strict
            // comparison keeps the earlier element on equal distances.
            if (dist <= blockDist + 0.01d && dist < bestDist)
            {
                bestDist = dist;
                best = element;
            }
        }

        if (best == null) return false;

        // Cooldown local contra cliques repetidos
        long now = System.currentTimeMillis();
        // Clicks at 1000 and 1100 ms both return true and are consumed, but only the first sends a
        // message.
        if (now - lastTouch >= TOUCH_COOLDOWN_MS)
        {
            lastTouch = now;
            EisenHoloMod.network().sendToServer(new MessageVirtualTouch(best.id));
        }
        return true;
    }

    private static int floor(double value)
    {
        int i = (int) value;
        // The cast truncates toward zero, so negative fractions step down one: -0.5 gives 0, then
        // -1, while 2.7 gives 2.
        return value < i ? i - 1 : i;
    }
}
