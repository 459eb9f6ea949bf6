/*
 * Registers a client command, the hologram and virtual renderers and a guard listener, and turns
 * the network handlers' calls into updates of the client stores. Each apply or remove call wraps
 * its store change in a Runnable and passes it to HoloRenderer.runOnClient instead of changing the
 * store on the calling thread.
 */
package com.welnoza.eisenholo.proxy;

import com.welnoza.eisenholo.client.HoloClientStore;
import com.welnoza.eisenholo.client.HoloGuard;
import com.welnoza.eisenholo.client.command.CommandHoloClient;
import com.welnoza.eisenholo.client.render.HoloRenderer;
import com.welnoza.eisenholo.holo.HoloSpec;
import com.welnoza.eisenholo.network.MessageRemoveHolo;
import com.welnoza.eisenholo.virtual.VirtualElement;
import com.welnoza.eisenholo.virtual.client.VirtualClientStore;
import com.welnoza.eisenholo.virtual.client.VirtualRenderer;
import com.welnoza.eisenholo.virtual.client.VirtualSelfTest;

import cpw.mods.fml.common.FMLCommonHandler;

import java.util.List;

import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.common.MinecraftForge;

public class ClientProxy extends CommonProxy {

    @Override
    public void preInit() {
        super.preInit();
        ClientCommandHandler.instance.func_71560_a(new CommandHoloClient());
    }

    @Override
    public void init() {
        super.init();
        HoloRenderer renderer = new HoloRenderer();
        // The same renderer instance goes on both the Forge and FML event buses, so its handlers
        // receive events from either bus; the virtual renderer is registered the same way.
        MinecraftForge.EVENT_BUS.register(renderer);
        FMLCommonHandler.instance().bus().register(renderer);
        FMLCommonHandler.instance().bus().register(new HoloGuard.Listener());
        VirtualRenderer virtual = new VirtualRenderer();
        MinecraftForge.EVENT_BUS.register(virtual);
        FMLCommonHandler.instance().bus().register(virtual);
        // The self-test listener is registered only when enabled.
        if (VirtualSelfTest.enabled()) {
            FMLCommonHandler.instance().bus().register(new VirtualSelfTest());
        }
    }

    @Override
    public void applyHolos(final List<HoloSpec> specs,
            final boolean full) {
        HoloRenderer.runOnClient(new Runnable() {
            @Override
            public void run() {
                // With full set, the whole list goes to replaceAll; otherwise only put is called,
                // once per spec, and nothing is removed here.
                if (full) {
                    HoloClientStore.replaceAll(specs);
                } else {
                    for (HoloSpec spec : specs) HoloClientStore.put(spec);
                }
            }
        });
    }

    @Override
    public void removeHolo(final String id) {
        HoloRenderer.runOnClient(new Runnable() {
            @Override
            public void run() {
                // "*" is the wire sentinel for "remove everything" (see MessageRemoveHolo.ALL).
                if (MessageRemoveHolo.ALL.equals(id)) {
                    HoloClientStore.clear();
                } else {
                    HoloClientStore.remove(id);
                }
            }
        });
    }

    @Override
    public void applyVirtual(final boolean clear,
            final List<VirtualElement> upserts,
            final List<Integer> removes) {
        HoloRenderer.runOnClient(new Runnable() {
            @Override
            public void run() {
                // The clear flag and both lists go to the store unchanged; the order in which they
                // are applied is up to VirtualClientStore.apply.
                VirtualClientStore.apply(clear, upserts, removes);
            }
        });
    }
}
