// Stand-in for Minecraft's ComponentContents (host class, not the real game): the own text of a component (literal or translated).
package net.minecraft.network.chat;

import java.util.Optional;

/**
 * Lacks the game's resolve and type.
 */
public interface ComponentContents {
    <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> consumer, Style style);
}
