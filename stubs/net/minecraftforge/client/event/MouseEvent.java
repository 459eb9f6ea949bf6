// Stand-in for Forge 1.7.10: a mouse button change, cancelable.
package net.minecraftforge.client.event;

import cpw.mods.fml.common.eventhandler.Event;

/**
 * Lacks Forge's position, motion and wheel fields.
 */
public class MouseEvent extends Event {

    public final int button;
    public final boolean buttonstate;

    public MouseEvent(int button, boolean buttonstate) {
        this.button = button;
        this.buttonstate = buttonstate;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
