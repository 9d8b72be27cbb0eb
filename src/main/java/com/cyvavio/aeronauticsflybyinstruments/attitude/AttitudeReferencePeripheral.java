/*
 * Exposes an attitude reference unit block entity to ComputerCraft computers as a peripheral of
 * type "attitude_reference_unit". Lua calls read the unit's current reading and config, or change
 * its orientation, calibration and damping. All of them run on the main server thread. Each
 * attached computer is tracked in a set, and publishReading pushes a reading as an event to every
 * member of that set. Readings become Lua tables through toLua, which leaves out the angle and
 * rate fields while the status is unavailable.
 */
package com.cyvavio.aeronauticsflybyinstruments.attitude;

import com.cyvavio.aeronauticsflybyinstruments.integration.PeripheralEvents;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Direction;

public final class AttitudeReferencePeripheral implements IPeripheral, PeripheralEvents.Attitude {
    public static final String EVENT_NAME = "attitude_reading_changed";

    private final AttitudeReferenceUnitBlockEntity unit;
    /**
     * attach and detach can happen while publishReading is iterating. A concurrent key set lets
     * both proceed without a ConcurrentModificationException.
     */
    private final Set<IComputerAccess> computers = ConcurrentHashMap.newKeySet();

    public AttitudeReferencePeripheral(final AttitudeReferenceUnitBlockEntity unit) {
        this.unit = unit;
    }

    @Override
    public String getType() {
        return "attitude_reference_unit";
    }

    @Override
    public Object getTarget() {
        return this.unit;
    }

    /**
     * Two peripherals count as equal only when they wrap the same block entity instance.
     */
    @Override
    public boolean equals(final IPeripheral other) {
        return other instanceof AttitudeReferencePeripheral peripheral && peripheral.unit == this.unit;
    }

    @Override
    public void attach(final IComputerAccess computer) {
        this.computers.add(computer);
    }

    @Override
    public void detach(final IComputerAccess computer) {
        this.computers.remove(computer);
    }

    /**
     * mainThread = true makes ComputerCraft run the call on the server thread, so it can read the
     * block entity directly.
     */
    @LuaFunction(mainThread = true)
    public Map<String, Object> getAttitude() {
        return toLua(this.unit.reading());
    }

    /**
     * Like getAttitude, this reports only status and time when the reading is unavailable, and
     * adds turnRate, verticalSpeed and slip otherwise.
     */
    @LuaFunction(mainThread = true)
    public Map<String, Object> getRates() {
        final AttitudeReading reading = this.unit.reading();
        final Map<String, Object> rates = new HashMap<>();
        rates.put("status", reading.status().lowerName());
        if (reading.hasValues()) {
            rates.put("turnRate", reading.turnRate());
            rates.put("verticalSpeed", reading.verticalSpeed());
            rates.put("slip", reading.slip());
        }

        rates.put("time", reading.gameTime());
        // Map.copyOf returns an unmodifiable copy. It rejects null values, but every value put
        // here is a non-null status string, boxed number or time.
        return Map.copyOf(rates);
    }

    @LuaFunction(mainThread = true)
    public Map<String, Object> getConfig() {
        final AttitudeOrientation orientation = this.unit.orientation();
        final Map<String, Object> config = new HashMap<>();
        config.put("nose", orientation.nose().getSerializedName());
        config.put("up", orientation.up().getSerializedName());
        config.put("pitchOffset", this.unit.pitchOffset());
        config.put("rollOffset", this.unit.rollOffset());
        config.put("damping", this.unit.damping().id());
        return Map.copyOf(config);
    }

    /**
     * The pair is checked before the record is built. Otherwise the record constructor would throw
     * an IllegalArgumentException instead of a LuaException with a message the script can read.
     */
    @LuaFunction(mainThread = true)
    public void setOrientation(final String nose, final String up) throws LuaException {
        final Direction noseFace = direction(nose, "nose");
        final Direction upFace = direction(up, "up");
        if (!AttitudeOrientation.valid(noseFace, upFace)) {
            throw new LuaException("nose and up must be perpendicular");
        }

        this.unit.setOrientation(new AttitudeOrientation(noseFace, upFace));
    }

    @LuaFunction(mainThread = true)
    public boolean calibrateLevel() {
        return this.unit.calibrateLevel();
    }

    @LuaFunction(mainThread = true)
    public void resetCalibration() {
        this.unit.resetCalibration();
    }

    /**
     * An unknown mode name returns false rather than raising a Lua error, and the damping stays as
     * it was.
     */
    @LuaFunction(mainThread = true)
    public boolean setDamping(final String mode) {
        final Optional<AttitudeDamping> parsed = AttitudeDamping.parse(mode);
        if (parsed.isEmpty()) {
            return false;
        }

        this.unit.setDamping(parsed.orElseThrow());
        return true;
    }

    /**
     * The name is lowercased before lookup, so "NORTH" and "north" both resolve. A null name or an
     * unmatched name gives the same error, naming the role that was wrong.
     */
    private static Direction direction(final String name, final String role) throws LuaException {
        final Direction face = name == null ? null : Direction.byName(name.toLowerCase(Locale.ROOT));
        if (face == null) {
            throw new LuaException(role + " must be north, south, east, west, up or down");
        }

        return face;
    }

    /** Queues the reading as an event on every attached computer. */
    @Override
    public void publishReading(final AttitudeReading reading) {
        // The table is built once and the same table is queued on every computer. Each event
        // carries that computer's own attachment name.
        final Map<String, Object> snapshot = toLua(reading);
        for (final IComputerAccess computer : this.computers) {
            computer.queueEvent(EVENT_NAME, computer.getAttachmentName(), snapshot);
        }
    }

    /**
     * getAttitude and publishReading share this, so a polled reading and an event have the same
     * shape. For example, an unavailable reading at time 1200 gives only status "unavailable" and
     * time 1200.
     */
    static Map<String, Object> toLua(final AttitudeReading reading) {
        final Map<String, Object> snapshot = new HashMap<>();
        snapshot.put("status", reading.status().lowerName());
        if (reading.hasValues()) {
            snapshot.put("pitch", reading.pitch());
            snapshot.put("roll", reading.roll());
            snapshot.put("heading", reading.heading());
        }

        snapshot.put("time", reading.gameTime());
        return Map.copyOf(snapshot);
    }
}
