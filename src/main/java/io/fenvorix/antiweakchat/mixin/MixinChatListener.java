/*
 * Empty client-only class; SideOnly keeps it out of the server side.
 */
package io.fenvorix.antiweakchat.mixin;

import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class MixinChatListener {
}
