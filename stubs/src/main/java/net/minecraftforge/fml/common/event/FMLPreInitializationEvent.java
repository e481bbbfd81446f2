// Stand-in for Forge 1.8.9's pre-init loading event; Forge provides it.
package net.minecraftforge.fml.common.event;

public class FMLPreInitializationEvent {
}
