/*
 * Builds the Create scroll-selection widgets used by the display sources' configuration screens.
 * `selection` turns option ids into translated labels and binds the chosen index to a stored key.
 * `format` is the shared full/compact choice.
 */
package com.cyvavio.aeronauticsflybyinstruments.integration.display;

import com.simibubi.create.foundation.gui.ModularGuiLineBuilder;

import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Create GUI plumbing shared by the display sources. */
@OnlyIn(Dist.CLIENT)
final class DisplayConfigWidgets {
	/**
	 * Width of the selection input.
	 */
	private static final int WIDTH = 137;

	private DisplayConfigWidgets() {
	}

	/**
	 * The label key is `CONFIG_KEY` + name + "." + id, for example "…config.attitude.heading". The
	 * position of each id in `optionIds` is the index stored under `nbtKey`.
	 */
	static void selection(
			ModularGuiLineBuilder builder, String nbtKey, String name, String... optionIds) {
		List<Component> options = Arrays.stream(optionIds)
				.map(id -> (Component) Component.translatable(DisplayText.CONFIG_KEY + name + "." + id))
				.toList();
		builder.addSelectionScrollInput(0, WIDTH,
				(input, label) -> input.forOptions(options)
						.titled(Component.translatable(DisplayText.CONFIG_KEY + name)),
				nbtKey);
	}

	static void format(ModularGuiLineBuilder builder) {
		selection(builder, DisplayText.FORMAT, "format", "full", "compact");
	}
}
