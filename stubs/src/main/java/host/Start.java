// The host's part, for the stand-in of Minecraft 1.8.9 and Forge (the real game does this): loads a mod
// as Forge does, then plays the client from commands, one a line:
//   say TEXT | recv TEXT | key N | type TEXT | click X Y | wheel D | show
// Each command is followed by one client tick (and its queued tasks) and one frame.
package host;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiChat;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.util.ChatComponentText;
import net.minecraftforge.client.event.GuiScreenEvent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

public class Start {
    public final Minecraft mc;
    private GuiScreen shown;

    public Start(String playerName) {
        mc = new Minecraft(playerName, 854, 480);
    }

    /** java host.Start MOD_CLASS [PLAYER_NAME] */
    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        Configurator.setRootLevel(Level.INFO);
        Start client = new Start(args.length > 1 ? args[1] : "Steve");
        loadMod(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.trim().isEmpty()) continue;
            try {
                client.run(line);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }

    /** Makes the @Mod class and calls its @Mod.EventHandler methods with the pre-init, then the init event. */
    public static void loadMod(String className) throws Exception {
        Class<?> cls = Class.forName(className);
        if (!cls.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(className + " has no @Mod");
        Object mod = cls.getDeclaredConstructor().newInstance();
        for (Object event : new Object[] {new FMLPreInitializationEvent(), new FMLInitializationEvent()}) {
            for (Method m : cls.getMethods()) {
                if (m.isAnnotationPresent(Mod.EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) m.invoke(mod, event);
            }
        }
    }

    public void run(String line) throws IOException {
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "say":
                mc.func_147108_a(new GuiChat());
                type(arg);
                key(Keyboard.KEY_RETURN, '\r', false);
                break;
            case "recv":
                mc.receiveChat(new ChatComponentText(arg));
                break;
            case "key":
                key(Integer.parseInt(arg), '\0', true);
                break;
            case "type":
                type(arg);
                break;
            case "click":
                String[] xy = arg.split(" ");
                mouse(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]), 0, 0);
                break;
            case "wheel":
                mouse(Mouse.getEventX(), Mouse.getEventY(), -1, Integer.parseInt(arg));
                break;
            case "show":
                for (String s : mc.field_71466_p.drawn) System.out.println("draw: " + s);
                break;
            default:
                System.out.println("unknown command: " + words[0]);
                return;
        }
        tick();
        frame();
        if (mc.field_71462_r != shown) {
            shown = mc.field_71462_r;
            System.out.println("screen: " + (shown == null ? "none" : shown.getClass().getSimpleName()));
        }
    }

    private void type(String text) throws IOException {
        for (char c : text.toCharArray()) key(0, c, false);
    }

    /** Presses and releases a key; held for a tick, isKeyDown sees it then. */
    private void key(int key, char c, boolean holdForTick) throws IOException {
        Keyboard.setEvent(key, c, true);
        keyboardInput();
        if (holdForTick) tick();
        Keyboard.setEvent(key, c, false);
        keyboardInput();
    }

    /**
     * Forge's GuiScreen.handleInput also posts KeyboardInputEvent.Post after the screen handles
     * the key, which this does not. With no screen open, the game would run its key bindings and
     * fire FML's KeyInputEvent; here the key reaches nothing.
     */
    private void keyboardInput() throws IOException {
        GuiScreen screen = mc.field_71462_r;
        if (screen != null && !MinecraftForge.EVENT_BUS.post(new GuiScreenEvent.KeyboardInputEvent.Pre(screen))) screen.handleKeyboardInput();
    }

    /**
     * The real screen posts GuiScreenEvent.MouseInputEvent.Pre and Post around handleMouseInput;
     * here func_146274_d is called with no event.
     */
    private void mouse(int x, int y, int button, int dWheel) throws IOException {
        Mouse.setEvent(x, y, button, dWheel);
        if (mc.field_71462_r != null) mc.field_71462_r.func_146274_d();
        Mouse.setEvent(x, y, -1, 0);
    }

    private void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        mc.runTasks();
    }

    /** The chat overlay, then the open screen. */
    private void frame() {
        mc.field_71466_p.drawn.clear();
        // Forge's in-game overlay draws the chat after this Pre event unless it is cancelled, then
        // posts Post. Here the result is ignored and no chat is drawn by the frame itself.
        MinecraftForge.EVENT_BUS.post(new RenderGameOverlayEvent.Pre(RenderGameOverlayEvent.ElementType.CHAT));
        if (mc.field_71462_r != null) mc.field_71462_r.func_73863_a(Mouse.getEventX(), Mouse.getEventY(), 0f);
    }
}
