// Stand-in for Forge 1.7.10 (FML): sent before the server stops.
package cpw.mods.fml.common.event;

public class FMLServerStoppingEvent {
}
