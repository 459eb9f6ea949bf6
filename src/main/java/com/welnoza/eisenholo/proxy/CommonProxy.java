/*
 * Gives no-op versions of every lifecycle and network-update hook, so a plain CommonProxy ignores
 * these calls; ClientProxy overrides them.
 */
package com.welnoza.eisenholo.proxy;

import com.welnoza.eisenholo.holo.HoloSpec;
import com.welnoza.eisenholo.virtual.VirtualElement;

import java.util.List;

public class CommonProxy {

    public void preInit() {}

    public void init() {}

    public void applyHolos(List<HoloSpec> specs, boolean full) {}

    public void removeHolo(String id) {}

    public void applyVirtual(boolean clear,
            List<VirtualElement> upserts,
            List<Integer> removes) {}
}
