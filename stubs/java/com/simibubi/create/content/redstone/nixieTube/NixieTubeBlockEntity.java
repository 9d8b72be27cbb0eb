// Stand-in for Create's NixieTubeBlockEntity (host class, not the real mod): a tube showing two characters of a custom text, picked by the tube's index.
package com.simibubi.create.content.redstone.nixieTube;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * NBT: "RawCustomText" (a text component as JSON, e.g. {"text":"48  "}, or plain text),
 * "CustomText" (the same), "CustomTextIndex" (this tube's index). Tube i shows characters 2i and
 * 2i+1 of the text's plain string (a space past its end), kept in displayedStrings for the game to draw.
 */
public class NixieTubeBlockEntity extends BlockEntity {
    private String rawCustomText = "";
    private int customTextIndex;
    private String[] displayedStrings = {"", ""};

    public NixieTubeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Recomputes the two characters shown from the custom text and the index. */
    public void updateDisplayedStrings() {
        String text = plainText(rawCustomText);
        displayedStrings = new String[]{charAt(text, customTextIndex * 2), charAt(text, customTextIndex * 2 + 1)};
    }

    private static String charAt(String text, int index) {
        return index >= 0 && index < text.length() ? String.valueOf(text.charAt(index)) : " ";
    }

    /** The "text" value of a JSON text component (escapes \" and \\ undone), or the input when it is not JSON. */
    static String plainText(String raw) {
        // Create parses the whole component and shows its full string; this stub reads only the
        // first "text" value, so siblings, translations and other parts are dropped.
        String trimmed = raw.trim();
        if (!trimmed.startsWith("{")) return raw;
        int key = trimmed.indexOf("\"text\"");
        if (key < 0) return "";
        int colon = trimmed.indexOf(':', key + 6);
        int open = colon < 0 ? -1 : trimmed.indexOf('"', colon + 1);
        if (open < 0) return "";
        StringBuilder out = new StringBuilder();
        for (int i = open + 1; i < trimmed.length(); i++) {
            char c = trimmed.charAt(i);
            if (c == '\\' && i + 1 < trimmed.length()) {
                out.append(trimmed.charAt(++i));
            } else if (c == '"') {
                break;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        rawCustomText = tag.contains("RawCustomText") ? tag.getString("RawCustomText") : tag.getString("CustomText");
        customTextIndex = tag.getInt("CustomTextIndex");
        updateDisplayedStrings();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("RawCustomText", rawCustomText);
        tag.putString("CustomText", rawCustomText);
        tag.putInt("CustomTextIndex", customTextIndex);
    }
}
