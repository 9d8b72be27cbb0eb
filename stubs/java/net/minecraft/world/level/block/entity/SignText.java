// Stand-in for Minecraft's SignText (host class, not the real game): the four lines on one side of a sign.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;

import net.minecraft.network.chat.Component;

public final class SignText {
    private final Component[] messages;

    public SignText() {
        this(new Component[] {Component.empty(), Component.empty(), Component.empty(), Component.empty()});
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    /**
     * Keeps no filtered copy, colour or glow, unlike the game's SignText.
     */
    public SignText setMessage(int index, Component message) {
        Component[] copy = Arrays.copyOf(messages, messages.length);
        copy[index] = message;
        return new SignText(copy);
    }
}
