// Stand-in for Forge 1.8.9's Side; Forge provides it.
package net.minecraftforge.fml.relauncher;

public enum Side {
    CLIENT
}
