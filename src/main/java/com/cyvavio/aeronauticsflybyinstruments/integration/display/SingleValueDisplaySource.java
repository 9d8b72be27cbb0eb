/*
 * Adapts a one-line reading to Create's display-link text interface. provideText wraps the
 * subclass's single provideLine result in a one-element list. The configuration screen offers only
 * the format control.
 */
package com.cyvavio.aeronauticsflybyinstruments.integration.display;

import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import com.simibubi.create.foundation.gui.ModularGuiLineBuilder;

import java.util.List;

import net.minecraft.network.chat.MutableComponent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Base for the sources that print one reading on one line. Subclasses give the line; the only
 * setting is the Format (full or compact), which they read through compact().
 */
abstract class SingleValueDisplaySource extends LineBlockDisplaySource {
  @Override
  public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
    // List.of builds an immutable one-element list and rejects null, so provideLine must always
    // return a component, such as EMPTY_LINE, and never null.
    return List.of(provideLine(context, stats));
  }

  /** The one line to show; EMPTY_LINE when the link's source is not this source's block. */
  protected abstract MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats);

  @Override
  @OnlyIn(Dist.CLIENT)
  public void initConfigurationWidgets(
      DisplayLinkContext context, ModularGuiLineBuilder builder, boolean isFirstLine) {
    // A single value has nothing to choose but its format, shown on the first line.
    if (isFirstLine) {
      // Later lines get no widgets, so the builder stays empty for them.
      DisplayConfigWidgets.format(builder);
    }
  }
}
