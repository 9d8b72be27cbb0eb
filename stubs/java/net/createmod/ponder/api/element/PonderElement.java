// Stand-in for Ponder's PonderElement (host interface, not the real library): something shown in a Ponder scene.
package net.createmod.ponder.api.element;

public interface PonderElement {
}
