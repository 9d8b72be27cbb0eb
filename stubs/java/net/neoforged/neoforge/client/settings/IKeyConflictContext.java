// Stand-in for NeoForge's IKeyConflictContext (host interface, not the real loader): when a key mapping is active.
package net.neoforged.neoforge.client.settings;

public interface IKeyConflictContext {
    boolean isActive();

    boolean conflicts(IKeyConflictContext other);
}
