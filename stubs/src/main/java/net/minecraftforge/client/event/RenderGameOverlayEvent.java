// Stand-in for Forge 1.8.9's overlay events; Forge provides them. Pre comes before the game draws an
// overlay element; cancelling it skips the element.
package net.minecraftforge.client.event;

import net.minecraftforge.fml.common.eventhandler.Event;

public class RenderGameOverlayEvent extends Event {
    public final ElementType type;

    public RenderGameOverlayEvent(ElementType type) {
        this.type = type;
    }

    public enum ElementType {
        CHAT
    }

    public static class Pre extends RenderGameOverlayEvent {
        public Pre(ElementType type) {
            super(type);
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
