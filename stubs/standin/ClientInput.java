// Stand-in launcher: the client's part of the typed input (a stand-in for the game, not the game).
package standin;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;

/**
 * Client input lines: keys, screens and rendering. Each line ticks the game once after it.
 * <pre>
 * key &lt;mapping&gt;        press a key mapping (e.g. key.customsoul.agent_manager) for one tick
 * bind &lt;mapping&gt; &lt;key&gt;  bind a key mapping to a key (e.g. v, enter, f6; "none" unbinds)
 * screen               render the open screen once and print its title, texts and widgets
 * click &lt;label&gt; [#n]    click the (n-th) widget with that label; "click #n" clicks widget n
 * shiftclick ...       the same with Shift held
 * focus &lt;n&gt;            focus the n-th text box
 * type &lt;text&gt;          type into the focused text box
 * press &lt;key&gt;          press a key on the open screen (enter, backspace, up, down, ...)
 * scroll &lt;delta&gt;       turn the mouse wheel over the screen (positive: up)
 * esc                  press Escape on the open screen
 * render               render the entities near the camera once and print what was drawn
 * </pre>
 */
public final class ClientInput {
    private ClientInput() {
    }

    /** Stand-in helper for tests: renders the open screen once and returns every text drawn on it (widgets' too), in order. */
    public static List<String> screenText() {
        Screen screen = Minecraft.m_91087_().screen;
        List<String> texts = new ArrayList<>();
        if (screen != null) {
            GuiGraphics graphics = new GuiGraphics();
            screen.m_88315_(graphics, -1, -1, 0.0F);
            graphics.texts().forEach(text -> texts.add(text.text()));
        }
        return texts;
    }

    /** Plays a client input line; false when the line is not a client input. */
    static boolean handle(Game game, String line) {
        int space = line.indexOf(' ');
        String command = space < 0 ? line : line.substring(0, space);
        String rest = space < 0 ? "" : line.substring(space + 1);
        Minecraft minecraft = Minecraft.m_91087_();
        switch (command) {
            case "key" -> {
                key(game, minecraft, rest.strip());
                return true;
            }
            case "hold", "release" -> holdOrRelease(minecraft, command, rest.strip());
            case "bind" -> bind(minecraft, rest.strip());
            case "screen" -> printScreen(minecraft.screen);
            case "click" -> click(minecraft.screen, rest.strip(), false);
            case "shiftclick" -> click(minecraft.screen, rest.strip(), true);
            case "focus" -> focus(minecraft.screen, rest.strip());
            case "type" -> type(minecraft.screen, rest);
            case "press" -> press(minecraft.screen, rest.strip());
            case "scroll" -> scroll(minecraft.screen, rest.strip());
            case "esc" -> press(minecraft.screen, "escape");
            case "render" -> render(minecraft);
            default -> {
                return false;
            }
        }
        game.tick();
        return true;
    }

    /** Holds the mapping down for one tick. With a screen open the key goes to the screen, as in the game. */
    private static void key(Game game, Minecraft minecraft, String name) {
        KeyMapping mapping = minecraft.f_91066_.keyMapping(name);
        if (mapping == null) {
            System.out.println("No key mapping " + name + " is registered");
            game.tick();
            return;
        }
        if (minecraft.screen != null) {
            System.out.println("A screen is open: the key goes to the screen");
            if (!mapping.m_90862_()) {
                minecraft.screen.m_7933_(mapping.getKey().m_84873_(), 0, 0);
            }
            game.tick();
            return;
        }
        mapping.press();
        try {
            game.tick();
        } finally {
            mapping.release();
        }
    }

    /** Keeps a mapping down until it is released, e.g. push-to-talk over several ticks. */
    private static void holdOrRelease(Minecraft minecraft, String command, String name) {
        KeyMapping mapping = minecraft.f_91066_.keyMapping(name);
        if (mapping == null) {
            System.out.println("No key mapping " + name + " is registered");
        } else if (command.equals("hold")) {
            mapping.press();
        } else {
            mapping.release();
        }
    }

    private static void bind(Minecraft minecraft, String text) {
        String[] words = text.split("\\s+");
        KeyMapping mapping = words.length == 2 ? minecraft.f_91066_.keyMapping(words[0]) : null;
        if (mapping == null) {
            System.out.println("Usage: bind <registered key mapping> <key>");
            return;
        }
        InputConstants.Key key = words[1].equalsIgnoreCase("none") ? InputConstants.f_84822_ : InputConstants.named(words[1]);
        if (key == InputConstants.f_84822_ && !words[1].equalsIgnoreCase("none")) {
            System.out.println("Unknown key " + words[1]);
            return;
        }
        mapping.setKey(key);
        System.out.println("Bound " + mapping.m_90860_() + " to " + key.m_84875_().getString());
    }

    /** Renders the screen once and prints its title, the texts it drew and each widget (label, value, state). */
    static void printScreen(Screen screen) {
        if (screen == null) {
            System.out.println("No screen is open");
            return;
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, -1, -1, 0.0F);
        System.out.println("screen " + screen.getClass().getSimpleName() + " \"" + screen.m_96636_().getString() + "\"");
        for (GuiGraphics.Text text : graphics.texts()) {
            if (text.widget() == null) {
                System.out.println("  | " + text.text());
            }
        }
        List<AbstractWidget> widgets = screen.widgets();
        int boxes = 0;
        for (int index = 0; index < widgets.size(); index++) {
            AbstractWidget widget = widgets.get(index);
            String kind = widget instanceof EditBox ? "text " + ++boxes : "button";
            String value = widget instanceof EditBox box ? box.m_94155_() : drawnValue(widget, graphics);
            StringBuilder out = new StringBuilder("  [" + (index + 1) + "] " + kind + " \"" + label(widget) + "\"");
            if (!value.isEmpty() || widget instanceof EditBox) {
                out.append(" = \"").append(value).append('"');
            }
            if (!widget.f_93624_) {
                out.append(" (hidden)");
            } else if (!widget.f_93623_) {
                out.append(" (inactive)");
            }
            if (widget.m_93696_()) {
                out.append(" (focused)");
            }
            System.out.println(out);
        }
    }

    /** The widget's message, or for a text box without one its hint. */
    private static String label(AbstractWidget widget) {
        String message = widget.m_6035_().getString();
        if (message.isEmpty() && widget instanceof EditBox box && box.hint() != null) {
            return box.hint().getString();
        }
        return message;
    }

    /** What a button drew besides its label, e.g. the value of a setting row. */
    private static String drawnValue(AbstractWidget widget, GuiGraphics graphics) {
        List<String> drawn = new ArrayList<>();
        for (GuiGraphics.Text text : graphics.texts()) {
            if (text.widget() == widget) {
                drawn.add(text.text());
            }
        }
        String label = widget.m_6035_().getString();
        if (!drawn.isEmpty() && !label.isEmpty() && (drawn.get(0).equals(label)
                || drawn.get(0).endsWith("...") && label.startsWith(drawn.get(0).substring(0, drawn.get(0).length() - 3)))) {
            drawn.remove(0);
        }
        return String.join(" ", drawn);
    }

    private static void click(Screen screen, String text, boolean shift) {
        if (screen == null) {
            System.out.println("No screen is open");
            return;
        }
        AbstractWidget widget = find(screen, text);
        if (widget == null) {
            return;
        }
        if (!widget.m_142518_()) {
            System.out.println("\"" + label(widget) + "\" is inactive");
            return;
        }
        System.out.println("Clicked \"" + label(widget) + "\"");
        Screen.setShiftDown(shift);
        try {
            if (widget.m_6375_(widget.m_252754_() + widget.m_5711_() / 2.0D, widget.m_252907_() + widget.m_93694_() / 2.0D, 0)
                    && Minecraft.m_91087_().screen == screen) {
                screen.setFocused(widget);
            }
        } finally {
            Screen.setShiftDown(false);
        }
    }

    /** "#n" is the n-th widget; "label" the first visible widget with that label; "label #n" the n-th of them. */
    private static AbstractWidget find(Screen screen, String text) {
        List<AbstractWidget> widgets = screen.widgets();
        String label = text;
        int nth = 1;
        int hash = text.lastIndexOf('#');
        if (hash >= 0 && text.substring(hash + 1).matches("\\d+")) {
            nth = Integer.parseInt(text.substring(hash + 1));
            label = text.substring(0, hash).strip();
            if (label.isEmpty()) {
                if (nth >= 1 && nth <= widgets.size()) {
                    return widgets.get(nth - 1);
                }
                System.out.println("No widget #" + nth);
                return null;
            }
        }
        int seen = 0;
        for (AbstractWidget widget : widgets) {
            if (widget.f_93624_ && label(widget).equalsIgnoreCase(label) && ++seen == nth) {
                return widget;
            }
        }
        System.out.println("No widget labelled \"" + label + "\"" + (nth > 1 ? " #" + nth : ""));
        return null;
    }

    private static void focus(Screen screen, String text) {
        if (screen == null) {
            System.out.println("No screen is open");
            return;
        }
        int wanted = Integer.parseInt(text);
        int boxes = 0;
        for (AbstractWidget widget : screen.widgets()) {
            if (widget instanceof EditBox && ++boxes == wanted) {
                screen.setFocused(widget);
                System.out.println("Focused text " + wanted + " \"" + label(widget) + "\"");
                return;
            }
        }
        System.out.println("No text box " + wanted);
    }

    private static void type(Screen screen, String text) {
        if (screen == null) {
            System.out.println("No screen is open");
            return;
        }
        if (!(screen.focused() instanceof EditBox box)) {
            System.out.println("No text box has the focus");
            return;
        }
        for (char character : text.toCharArray()) {
            screen.m_5534_(character, 0);
        }
        System.out.println("\"" + label(box) + "\" = \"" + box.m_94155_() + "\"");
    }

    private static void press(Screen screen, String name) {
        if (screen == null) {
            System.out.println("No screen is open");
            return;
        }
        InputConstants.Key key = InputConstants.named(name);
        if (key == InputConstants.f_84822_) {
            System.out.println("Unknown key " + name);
            return;
        }
        screen.m_7933_(key.m_84873_(), 0, 0);
    }

    private static void scroll(Screen screen, String delta) {
        if (screen == null) {
            System.out.println("No screen is open");
            return;
        }
        screen.m_6050_(screen.f_96543_ / 2.0D, screen.f_96544_ / 2.0D, Double.parseDouble(delta));
    }

    /** Renders every entity within 64 blocks of the camera except the player's own, and prints what each drew. */
    private static void render(Minecraft minecraft) {
        Entity camera = minecraft.m_91288_();
        LocalPlayer player = minecraft.f_91074_;
        if (minecraft.f_91073_ == null || camera == null || player == null) {
            System.out.println("Not in a world");
            return;
        }
        float[] angles = minecraft.cameraAngles();
        System.out.printf("camera: %s, %s, yaw %.1f pitch %.1f roll %.1f fov %.1f%n", camera.m_7755_().getString(),
                minecraft.f_91066_.m_92176_(), angles[0], angles[1], angles[2], angles[3]);
        List<Entity> shown = minecraft.entitiesInView();
        for (Entity entity : shown) {
            String name = entity.m_7755_().getString();
            if (minecraft.m_91290_().getRenderer(entity) == null) {
                System.out.println(name + ": no renderer is registered for " + entity.m_6095_());
                continue;
            }
            MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
            try {
                minecraft.renderEntity(entity, 0.0F, buffers);
            } catch (RuntimeException exception) {
                System.out.println(name + ": rendering failed: " + exception);
                continue;
            }
            int body = 0;
            StringBuilder textures = new StringBuilder();
            for (Map.Entry<RenderType, Integer> drawn : buffers.vertices().entrySet()) {
                if (!drawn.getKey().name().equals("text")) {
                    body += drawn.getValue();
                    textures.append(", ").append(drawn.getValue()).append(" with ").append(drawn.getKey().texture());
                }
            }
            StringBuilder out = new StringBuilder(name + ": " + body + " vertices" + textures);
            if (!buffers.labels().isEmpty()) {
                out.append("; text: \"").append(String.join("\" / \"", buffers.labels())).append('"');
            }
            System.out.println(out);
        }
        if (shown.isEmpty()) {
            System.out.println("Nothing to render near the camera");
        }
    }
}
