// Stand-in for ComputerCraft's IComputerAccess (host class, not the real mod): one computer's view of an attached peripheral.
package dan200.computercraft.api.peripheral;

/**
 * ComputerCraft's interface has more methods, such as getID and mount; this stub keeps only two.
 */
public interface IComputerAccess {
    /** The name the computer knows this peripheral by (a side or a network name). */
    String getAttachmentName();

    /** Queues an event on the computer; the arguments are passed to os.pullEvent. */
    void queueEvent(String event, Object... arguments);
}
