// Stand-in for Minecraft 1.8.9's client class; the real game provides it. Only what the mod and the start use.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;

import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.ScaledResolution;
import net.minecraft.util.IChatComponent;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static Minecraft instance;

    public EntityPlayerSP field_71439_g;
    public GuiIngame field_71456_v = new GuiIngame();
    public GuiScreen field_71462_r;
    public FontRenderer field_71466_p = new FontRenderer();
    public final int displayWidth;
    public final int displayHeight;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(String playerName, int displayWidth, int displayHeight) {
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        this.field_71439_g = new EntityPlayerSP(this, playerName);
        instance = this;
    }

    public static Minecraft func_71410_x() {
        return instance;
    }

    /** Shows a screen, or goes back to the game with null. */
    public void func_147108_a(GuiScreen screen) {
        if (field_71462_r != null) field_71462_r.func_146281_b();
        field_71462_r = screen;
        if (screen == null) return;
        ScaledResolution sr = new ScaledResolution(this);
        screen.field_146297_k = this;
        screen.field_146289_q = field_71466_p;
        screen.field_146294_l = sr.func_78326_a();
        screen.field_146295_m = sr.func_78328_b();
        screen.field_146292_n.clear();
        screen.func_73866_w_();
    }

    /** Queues a task for the client thread; the client loop runs it. */
    public ListenableFuture<Object> func_152344_a(Runnable task) {
        ListenableFutureTask<Object> future = ListenableFutureTask.create(task, null);
        tasks.add(future);
        return future;
    }

    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** A chat line from the server: Forge's event first, then the chat unless it was cancelled. */
    public void receiveChat(IChatComponent message) {
        ClientChatReceivedEvent event = new ClientChatReceivedEvent(message);
        if (!MinecraftForge.EVENT_BUS.post(event)) field_71456_v.func_146158_b().printChatMessage(event.message);
    }
}
