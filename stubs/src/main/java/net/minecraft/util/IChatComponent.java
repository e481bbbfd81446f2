// Stand-in for Minecraft 1.8.9's chat component; the real game provides it.
package net.minecraft.util;

public interface IChatComponent {
    ChatStyle func_150256_b();

    /** The plain text. */
    String func_150260_c();

    /** The text after the formatting code of its colour. */
    String func_150254_d();
}
