// Stand-in for the Forge 1.7.10 client that starts this mod: it loads the @Mod class as Forge
// would, starts a singleplayer game (integrated server, dimension 0, the op player "Player" on a
// local connection), ticks server and client 20 times a second, takes typed lines from standard
// input and prints the chat the player receives. It posts no render events: there is no OpenGL.
// The mod is loaded once per JVM, as in a real client; start and stop open and close the world.
package standin;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.eventhandler.EventBus;
import cpw.mods.fml.common.gameevent.PlayerEvent;
import cpw.mods.fml.common.gameevent.TickEvent;
import cpw.mods.fml.common.network.FMLNetworkEvent;
import cpw.mods.fml.common.network.NetworkCheckHandler;
import cpw.mods.fml.relauncher.Side;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityClientPlayerMP;
import net.minecraft.client.multiplayer.PlayerControllerMP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.command.CommandBase;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ChatComponentText;
import net.minecraft.world.World;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

public final class Game {

    public static final String MOD_CLASS = "com.welnoza.eisenholo.EisenHoloMod";
    public static final String PLAYER = "Player";

    private static Minecraft mc;
    private static Object mod;

    public MinecraftServer server;
    /** The player on the server; the client's player follows it. */
    public EntityPlayerMP player;

    public Game(File gameDir) {
        if (mc == null) {
            mc = new Minecraft(gameDir);
        }
    }

    public Minecraft mc() {
        return mc;
    }

    /** Loads the mod the first time, then starts the world and logs the player in. */
    public void start() throws Exception {
        if (mod == null) {
            load();
        }
        server = new MinecraftServer();
        server.commands.func_71560_a(new CommandTeleport());
        call(FMLServerStartingEvent.class, new FMLServerStartingEvent(server));

        player = new EntityPlayerMP(new World(0), PLAYER);
        player.op = true;
        player.func_70107_b(0.5, 4.0, 0.5);
        if (!acceptsModList()) {
            throw new IllegalStateException("the mod refused the connection");
        }
        server.func_71203_ab().field_72404_b.add(player);
        mc.integratedServer = server;
        mc.field_71441_e = new WorldClient(0);
        mc.field_71439_g = new EntityClientPlayerMP(mc.field_71441_e, PLAYER);
        mc.field_71451_h = mc.field_71439_g;
        mc.field_71442_b = new PlayerControllerMP();
        follow();
        fml().post(new FMLNetworkEvent.ClientConnectedToServerEvent(true));
        fml().post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void load() throws Exception {
        Class<?> modClass = Class.forName(MOD_CLASS);
        Mod info = modClass.getAnnotation(Mod.class);
        mod = modClass.newInstance();
        for (Field field : modClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(Mod.Instance.class)) {
                field.set(null, mod);
            }
            SidedProxy proxy = field.getAnnotation(SidedProxy.class);
            if (proxy != null) {
                field.set(null, Class.forName(proxy.clientSide()).newInstance());
            }
        }
        File configDir = new File(mc.field_71412_D, "config");
        configDir.mkdirs();
        call(FMLPreInitializationEvent.class, new FMLPreInitializationEvent(configDir, info.modid()));
        call(FMLInitializationEvent.class, new FMLInitializationEvent());
    }

    /** Calls the mod's @Mod.EventHandler method for this event type. */
    private static void call(Class<?> type, Object event) throws Exception {
        for (Method method : mod.getClass().getMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class)
                    && method.getParameterTypes().length == 1 && method.getParameterTypes()[0] == type) {
                method.invoke(mod, event);
            }
        }
    }

    /** The server's mod list, as the client's network check sees it. */
    private static boolean acceptsModList() throws Exception {
        Mod info = mod.getClass().getAnnotation(Mod.class);
        for (Method method : mod.getClass().getMethods()) {
            if (method.isAnnotationPresent(NetworkCheckHandler.class)
                    && !(Boolean) method.invoke(mod, Collections.singletonMap(info.modid(), info.version()), Side.SERVER)) {
                return false;
            }
        }
        return true;
    }

    private static EventBus fml() {
        return FMLCommonHandler.instance().bus();
    }

    /** The player types a line. @return the chat the player received meanwhile */
    public List<String> chat(String line) {
        List<String> received = mc.field_71439_g.received;
        int before = received.size();
        mc.field_71439_g.func_71165_d(line);
        return new ArrayList<String>(received.subList(before, received.size()));
    }

    /** One server tick, then one client tick. */
    public void tick() {
        if (MinecraftServer.func_71276_C() != null) {
            fml().post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            fml().post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        }
        follow();
        if (mc.field_71439_g != null) {
            mc.field_71439_g.field_70173_aa++;
        }
        fml().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        fml().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public void ticks(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    /** The client's player stands where the server's is, as the game's position packets would put it. */
    private void follow() {
        EntityClientPlayerMP self = mc.field_71439_g;
        if (self == null || player == null) {
            return;
        }
        if (mc.field_71441_e.field_73011_w.field_76574_g != player.field_71093_bK) {
            mc.field_71441_e = new WorldClient(player.field_71093_bK);
        }
        self.field_70170_p = mc.field_71441_e;
        self.field_71093_bK = player.field_71093_bK;
        self.func_70107_b(player.field_70165_t, player.field_70163_u, player.field_70161_v);
    }

    /** Logs the player out, leaves the world and stops the server. */
    public void stop() throws Exception {
        fml().post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.func_71203_ab().field_72404_b.remove(player);
        player.field_71135_a = null;
        fml().post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent());
        mc.field_71439_g = null;
        mc.field_71441_e = null;
        mc.field_71451_h = null;
        mc.integratedServer = null;
        // The client goes on ticking in the menu.
        tick();
        call(FMLServerStoppingEvent.class, new FMLServerStoppingEvent());
        server.stopServer();
    }

    /** Game folder as the one argument (default run/); one typed line a second from standard input. */
    public static void main(String[] args) throws Exception {
        Configurator.setRootLevel(Level.INFO);
        Game game = new Game(new File(args.length > 0 ? args[0] : "run"));
        game.start();
        final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        final String end = new String("end of input");
        Thread reader = new Thread("stdin") {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                    String line;
                    while ((line = in.readLine()) != null) {
                        lines.add(line);
                    }
                } catch (Exception ignored) {
                }
                lines.add(end);
            }
        };
        reader.setDaemon(true);
        reader.start();
        // The first line comes once the login sync is done, 20 ticks after login.
        int tick = 0;
        int endTick = -1;
        while (mc.running && (endTick < 0 || tick < endTick)) {
            game.tick();
            tick++;
            if (endTick < 0 && tick >= 25 && tick % 20 == 5) {
                String line = lines.poll();
                if (line == end) {
                    endTick = tick + 40;
                } else if (line != null && !line.trim().isEmpty()) {
                    game.chat(line);
                }
            }
            Thread.sleep(50);
        }
        game.stop();
    }

    /** Vanilla /tp &lt;player&gt; &lt;x&gt; &lt;y&gt; &lt;z&gt;, the form the self-test sends. */
    static final class CommandTeleport extends CommandBase {

        @Override
        public String func_71517_b() {
            return "tp";
        }

        @Override
        public String func_71518_a(ICommandSender sender) {
            return "/tp <player> <x> <y> <z>";
        }

        @Override
        public boolean func_71519_b(ICommandSender sender) {
            return sender.func_70003_b(2, "tp");
        }

        @Override
        public void func_71515_b(ICommandSender sender, String[] args) {
            EntityPlayerMP target = args.length == 4
                    ? MinecraftServer.func_71276_C().func_71203_ab().func_152612_a(args[0]) : null;
            if (target == null) {
                throw new WrongUsageException(func_71518_a(sender));
            }
            try {
                target.func_70634_a(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]));
            } catch (NumberFormatException e) {
                throw new WrongUsageException(func_71518_a(sender));
            }
            sender.func_145747_a(new ChatComponentText("Teleported " + target.func_70005_c_() + " to "
                    + args[1] + ", " + args[2] + ", " + args[3]));
        }
    }
}
