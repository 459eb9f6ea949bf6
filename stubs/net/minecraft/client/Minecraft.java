// Stand-in for Minecraft 1.7.10's client: the singleton with the fields this mod reads.
// standin.Game creates it and fills it as the game would.
package net.minecraft.client;

import java.io.File;
import java.net.Proxy;

import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.shader.Framebuffer;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.MovingObjectPosition;

public class Minecraft {

    private static Minecraft instance;

    /** The player this client plays. */
    public EntityClientPlayerMP field_71439_g;
    public WorldClient field_71441_e;
    /** The camera. */
    public EntityLivingBase field_71451_h;
    /** The game folder. */
    public final File field_71412_D;
    public PlayerControllerMP field_71442_b;
    public final EntityRenderer field_71460_t = new EntityRenderer();
    public GuiScreen field_71462_r;
    public final FontRenderer field_71466_p = new FontRenderer();
    public final GameSettings field_71474_y = new GameSettings();
    /** The block under the crosshair, or null. */
    public MovingObjectPosition field_71476_x;
    public int field_71443_c = 854;
    public int field_71440_d = 480;

    public MinecraftServer integratedServer;
    public ServerData currentServerData;
    /** Cleared when the game is asked to close. */
    public volatile boolean running = true;

    private final TextureManager textureManager = new TextureManager();

    public Minecraft(File gameDir) {
        field_71412_D = gameDir;
        instance = this;
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    public TextureManager func_110434_K() {
        return textureManager;
    }

    public Proxy func_110437_J() {
        return Proxy.NO_PROXY;
    }

    public ServerData func_147104_D() {
        return currentServerData;
    }

    public MinecraftServer func_71401_C() {
        return integratedServer;
    }

    public boolean func_147113_T() {
        return false;
    }

    public Framebuffer func_147110_a() {
        return null;
    }

    public void func_71400_g() {
        running = false;
    }
}
