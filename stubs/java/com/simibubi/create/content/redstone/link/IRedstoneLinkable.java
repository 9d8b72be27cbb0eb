// Stand-in for Create's IRedstoneLinkable (host interface, not the real mod): one transmitter or receiver in the redstone-link network.
package com.simibubi.create.content.redstone.link;

import net.createmod.catnip.data.Couple;
import net.minecraft.core.BlockPos;

/**
 * The network calls exactly these six methods (callers may implement the interface as a dynamic
 * proxy that answers nothing else).
 */
public interface IRedstoneLinkable {
    /** Power this member sends, 0..15 (receivers send 0). */
    int getTransmittedStrength();

    /** Called on listening members with the highest power of their network. */
    void setReceivedStrength(int power);

    boolean isListening();

    /** Dead members are dropped from their network on the next update. */
    boolean isAlive();

    /** The two frequency slots; members with equal keys in the same level form one network. */
    Couple<RedstoneLinkNetworkHandler.Frequency> getNetworkKey();

    BlockPos getLocation();
}
