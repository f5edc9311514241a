// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

/** Four lines of sign text (immutable: setMessage returns a new SignText). */
public class SignText {
    public static final int LINES = 4;
    private final Component[] messages;

    public SignText() { this(new Component[]{Component.empty(), Component.empty(), Component.empty(), Component.empty()}); }
    private SignText(Component[] messages) { this.messages = messages; }

    public Component getMessage(int line, boolean filtered) { return messages[line]; }
    public SignText setMessage(int line, Component text) {
        Component[] m = messages.clone();
        m[line] = text;
        return new SignText(m);
    }
}
