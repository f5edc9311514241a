// Stand-in of the host API (Minecraft 1.21.1 / NeoForge 21.1), written from the mod's callers; not the game.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

/** Four lines of sign text (immutable: setters return a new SignText). */
public class SignText {
    public static final int LINES = 4;
    private final Component[] messages;
    private final boolean hasGlowingText;

    public SignText() { this(emptyMessages(), false); }
    public SignText(Component[] messages, Component[] filteredMessages, boolean glowing) { this(messages, glowing); }
    private SignText(Component[] messages, boolean glowing) {
        this.messages = messages; this.hasGlowingText = glowing;
    }
    private static Component[] emptyMessages() { return new Component[]{Component.empty(), Component.empty(), Component.empty(), Component.empty()}; }

    public Component getMessage(int line, boolean filtered) { return messages[line]; }
    public Component[] getMessages(boolean filtered) { return messages.clone(); }
    public SignText setMessage(int line, Component text) { return setMessage(line, text, text); }
    public SignText setMessage(int line, Component text, Component filtered) {
        Component[] m = messages.clone();
        m[line] = text;
        return new SignText(m, hasGlowingText);
    }
    public boolean hasGlowingText() { return hasGlowingText; }
    public SignText setHasGlowingText(boolean g) { return new SignText(messages, g); }
}
