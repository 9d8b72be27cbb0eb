// Stand-in for FML's IModBusEvent (host marker, not the real loader): events that are posted on a mod's own bus.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
