/*
 * Holds the mutable state of one FMS module: an identity, an ordered list of waypoints, an
 * optional selected waypoint and a relative-bearing flag. Mutators return whether anything
 * changed, and they keep the selection pointing at an existing waypoint: construction drops an
 * unknown selection, select refuses one, and delete clears it when the selected waypoint goes.
 * save and load round-trip the state through an NBT compound, and copy gives an instance with its
 * own list holding the same waypoint objects.
 */
package com.cyvavio.aeronauticsflybyinstruments.fms;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class FmsModuleData {
    private UUID id;
    private final List<FmsWaypoint> waypoints;
    private UUID selectedWaypoint;

    private boolean relativeBearing;

    /**
     * A fresh module gets a random identity and no waypoints.
     */
    public FmsModuleData() { this(UUID.randomUUID(), List.of(), null); }

    public FmsModuleData(UUID id, List<FmsWaypoint> waypoints, UUID selectedWaypoint) {
        this.id = id == null ? UUID.randomUUID() : id;
        // Copied so that later edits never touch the caller's list.
        this.waypoints = new ArrayList<>(waypoints);
        this.selectedWaypoint = selectedWaypoint;
        if (selectedWaypoint != null && find(selectedWaypoint).isEmpty()) this.selectedWaypoint = null;
    }

    public UUID id() { return id; }

    public boolean relativeBearing() { return relativeBearing; }

    public List<FmsWaypoint> waypoints() { return List.copyOf(waypoints); }

    public Optional<UUID> selectedWaypointId() { return Optional.ofNullable(selectedWaypoint); }
    public Optional<FmsWaypoint> selectedWaypoint() {
        return selectedWaypoint == null ? Optional.empty() : find(selectedWaypoint);
    }

    public Optional<FmsWaypoint> find(UUID waypointId) {
        if (waypointId == null) return Optional.empty();
        return waypoints.stream().filter(waypoint -> waypoint.id().equals(waypointId)).findFirst();
    }

    public FmsModuleData copy() {
        FmsModuleData copy = new FmsModuleData(id, waypoints, selectedWaypoint);
        copy.relativeBearing = relativeBearing;
        return copy;
    }

    public boolean setRelativeBearing(boolean relative) {
        if (relativeBearing == relative) return false;
        relativeBearing = relative;
        return true;
    }

    public boolean add(FmsWaypoint waypoint) {
        // Waypoint ids are unique within a module, so a second waypoint with an existing id is
        // rejected.
        if (waypoint == null || find(waypoint.id()).isPresent()) return false;
        waypoints.add(waypoint);
        return true;
    }

    /**
     * Replaces the waypoint that has the same id in place, keeping its list position; an unknown
     * id changes nothing.
     */
    public boolean update(FmsWaypoint waypoint) {
        if (waypoint == null) return false;
        for (int i = 0; i < waypoints.size(); i++) {
            if (waypoints.get(i).id().equals(waypoint.id())) {
                waypoints.set(i, waypoint);
                return true;
            }
        }
        return false;
    }

    public boolean delete(UUID waypointId) {
        boolean removed = waypoints.removeIf(waypoint -> waypoint.id().equals(waypointId));
        // A null id removes nothing, so the equals call is only reached with a real id.
        if (removed && waypointId.equals(selectedWaypoint)) selectedWaypoint = null;
        return removed;
    }

    public boolean select(UUID waypointId) {
        // Null clears the selection and always succeeds; a non-null id must name a waypoint in the
        // list.
        if (waypointId != null && find(waypointId).isEmpty()) return false;
        selectedWaypoint = waypointId;
        return true;
    }

    public void replaceIdentity(UUID replacement) {
        if (replacement == null) throw new IllegalArgumentException("Module identity is required");
        id = replacement;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        if (selectedWaypoint != null) tag.putUUID("SelectedWaypoint", selectedWaypoint);
        ListTag list = new ListTag();
        waypoints.forEach(waypoint -> list.add(waypoint.save()));
        tag.put("Waypoints", list);
        // The flag is written only when true, and load reads a missing key as false.
        if (relativeBearing) tag.putBoolean("RelativeBearing", true);
        return tag;
    }

    public static FmsModuleData load(CompoundTag tag) {
        UUID id = tag.hasUUID("Id") ? tag.getUUID("Id") : UUID.randomUUID();
        List<FmsWaypoint> waypoints = new ArrayList<>();
        ListTag list = tag.getList("Waypoints", Tag.TAG_COMPOUND);
        for (int index = 0; index < list.size(); index++) {
            FmsWaypoint waypoint = FmsWaypoint.load(list.getCompound(index));
            // Entries that FmsWaypoint.load rejects with null are skipped rather than failing the
            // whole module.
            if (waypoint != null) waypoints.add(waypoint);
        }
        UUID selected = tag.hasUUID("SelectedWaypoint") ? tag.getUUID("SelectedWaypoint") : null;
        // Going through the constructor drops a stored selection whose waypoint did not load.
        FmsModuleData data = new FmsModuleData(id, waypoints, selected);
        data.relativeBearing = tag.getBoolean("RelativeBearing");
        return data;
    }
}
