package com.welnoza.eisenholo;

import com.welnoza.eisenholo.command.CommandEisenHolo;
import com.welnoza.eisenholo.config.HoloConfig;
import com.welnoza.eisenholo.holo.HoloStore;
import com.welnoza.eisenholo.network.PacketHandler;
import com.welnoza.eisenholo.proxy.CommonProxy;
import com.welnoza.eisenholo.server.ServerEventHandler;
import com.welnoza.eisenholo.virtual.VirtualHoloServer;

import cpw.mods.fml.common.FMLCommonHandler;
import cpw.mods.fml.common.Mod;
import cpw.mods.fml.common.SidedProxy;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.common.event.FMLPreInitializationEvent;
import cpw.mods.fml.common.event.FMLServerStartingEvent;
import cpw.mods.fml.common.event.FMLServerStoppingEvent;
import cpw.mods.fml.common.network.NetworkCheckHandler;
import cpw.mods.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import cpw.mods.fml.relauncher.Side;

import java.util.Map;

@Mod(modid = EisenHoloMod.MODID, name = EisenHoloMod.NAME, version = EisenHoloMod.VERSION)
public class EisenHoloMod {
    public static final String MODID = "eisenholo";
    public static final String NAME = "EisenHolo";
    public static final String VERSION = "1.1.0";

    // Singleton do mod, preenchido pelo Forge via @Mod.Instance.
    @Mod.Instance(MODID)
    public static EisenHoloMod instance;

    // Proxy adequado ao lado (client ou server).
    @SidedProxy(clientSide = "com.welnoza.eisenholo.proxy.ClientProxy",
                serverSide = "com.welnoza.eisenholo.proxy.CommonProxy")
    public static CommonProxy proxy;

    @Mod.EventHandler
    public void preInit(FMLPreInitializationEvent event) {
        // Inicializa as configs do mod (.cfg dele, na pasta config/),
        // liga o diretório de config ao store dos holos e registra as
        // mensagens de rede.
        HoloConfig.init(event.getSuggestedConfigurationFile());
        // This is set in preInit, which runs before serverStarting calls HoloStore.load() and
        // serverStopping calls HoloStore.save().
        HoloStore.setConfigDir(event.getModConfigurationDirectory());
        // Messages are registered once at startup on both sides, so the channel is ready before
        // any connection opens.
        PacketHandler.registerMessages();

        // Hook do proxy pro lado certo também ter como reagir no preInit.
        proxy.preInit();
    }

    @Mod.EventHandler
    public void init(FMLInitializationEvent event) {
        // Registra o handler de eventos do servidor no bus do FML. O proxy
        // cuida de qualquer registro específico de cada lado.
        FMLCommonHandler.instance().bus().register(new ServerEventHandler());
        // The proxy hook runs after the common server handler is registered.
        proxy.init();
    }

    @Mod.EventHandler
    public void serverStarting(FMLServerStartingEvent event) {
        // Carrega os holos salvos e registra o comando do mod.
        HoloStore.load();
        // This runs on every server start, so each integrated-server launch reloads the holos and
        // registers the command again.
        event.registerServerCommand(new CommandEisenHolo());
    }

    @Mod.EventHandler
    public void serverStopping(FMLServerStoppingEvent event) {
        // Salva o estado antes do servidor parar e desmonta os holos
        // virtuais pra não ficarem órfãos entre sessões.
        HoloStore.save();
        // The reset runs after save(), so the virtual holos are dropped only once the stored state
        // has been written.
        VirtualHoloServer.reset();
    }

    // Aceita qualquer lista de mods do outro lado: o mod não é exigido
    // pra conectar.
    @NetworkCheckHandler
    public boolean checkModList(Map<String, String> modList, Side side) {
        // Returning true lets a client and a server connect whether or not either side has this
        // mod installed.
        return true;
    }

    // Acesso ao canal de rede do mod.
    public static SimpleNetworkWrapper network() {
        return PacketHandler.INSTANCE;
    }
}
