package com.cyvavio.aeronauticsflybyinstruments.integration.display;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.MutableComponent;

/**
 * Base for the avionics display sources: they yield a block of lines, padded to a fixed count,
 * and support a compact format.
 */
abstract class LineBlockDisplaySource extends DisplaySource {
  @Override
  public int getPassiveRefreshTicks() {
    // Refreshes every 10 ticks, which is half a second at 20 ticks per second.
    return 10;
  }

  static boolean compact(DisplayLinkContext context) {
    // Format option 1 means compact; any other value gives the full format.
    return context.sourceConfig().getInt("Format") == 1;
  }

  /** Exactly {@code lines} entries, padded with empty lines. */
  static List<MutableComponent> block(int lines, List<MutableComponent> content) {
    // Content beyond the line count is dropped, and the returned list is unmodifiable.
    List<MutableComponent> out = new ArrayList<>(content.subList(0, Math.min(lines, content.size())));
    while (out.size() < lines) {
      out.add(DisplayText.literal(""));
    }
    return Collections.unmodifiableList(out);
  }

  static MutableComponent joined(MutableComponent first, MutableComponent second) {
    // The two parts are joined with a single space.
    return DisplayText.literal("").append(first).append(" ").append(second);
  }
}
