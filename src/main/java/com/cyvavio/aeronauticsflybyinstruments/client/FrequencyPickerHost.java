package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.sensor.SensorOutputConfig;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;

/**
 * The screen that opened the frequency picker and holds the frequency slots it edits.
 */
interface FrequencyPickerHost {
    Screen parentScreen();

    String channelLabel();

    SensorOutputConfig.FrequencyPair frequencies();

    /**
     * In these methods the boolean picks one of the two slots of the frequency pair, with true
     * addressing the secondary slot.
     */
    boolean selected(boolean secondary);

    void selectSlot(boolean secondary);

    void clearSlot(boolean secondary);

    void pick(ItemStack frequency);

    void dropFrequency(boolean secondary, ItemStack frequency);

    String linkStatusKey();

    List<ItemStack> inventory();
}
