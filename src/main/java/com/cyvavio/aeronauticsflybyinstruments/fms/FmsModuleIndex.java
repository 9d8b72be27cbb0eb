/*
 * Keeps, for each server level, the set of loaded modular tables so that FMS modules can be found
 * by identity. Registration also keeps module identities unique across a level's loaded tables by
 * giving each duplicate a fresh random id. All access locks on the shared map, and the WeakHashMap
 * lets a level's entry be dropped once nothing else holds that level.
 */
package com.cyvavio.aeronauticsflybyinstruments.fms;

import com.cyvavio.aeronauticsflybyinstruments.panel.ModularTableBlockEntity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

public final class FmsModuleIndex {
    private static final Map<Level, Set<ModularTableBlockEntity>> LOADED = new WeakHashMap<>();

    private FmsModuleIndex() {}

    public static void register(ModularTableBlockEntity table) {
        Level level = table.getLevel();
        // Client copies are never indexed, so lookups only see server state.
        if (level == null || level.isClientSide) return;
        synchronized (LOADED) {
            Set<ModularTableBlockEntity> tables =
                    LOADED.computeIfAbsent(level, ignored -> new HashSet<>());
            tables.add(table);
            Set<UUID> localIdentities = new HashSet<>();
            for (ModularTableBlockEntity.FmsModuleAt module : table.fmsModules()) {
                UUID id = module.data().id();
                // An id counts as a duplicate if it repeats on this table or appears on any other
                // table already registered in the level, so the table registered first keeps its
                // id.
                boolean duplicate = !localIdentities.add(id) || tables.stream()
                        .filter(other -> other != table)
                        .flatMap(other -> other.fmsModules().stream())
                        .anyMatch(candidate -> candidate.data().id().equals(id));
                if (!duplicate) continue;

                UUID replacement;
                do {
                    replacement = UUID.randomUUID();
                } while (localIdentities.contains(replacement));
                table.replaceFmsIdentity(module.column(), module.row(), replacement);
                localIdentities.add(replacement);
            }
        }
    }

    public static void unregister(ModularTableBlockEntity table) {
        Level level = table.getLevel();
        if (level == null) return;
        synchronized (LOADED) {
            Set<ModularTableBlockEntity> tables = LOADED.get(level);
            if (tables == null) return;
            tables.remove(table);
            // Empty sets are removed so the map does not keep levels that have no tables.
            if (tables.isEmpty()) LOADED.remove(level);
        }
    }

    public static ModularTableBlockEntity find(Level level, UUID id) {
        if (level == null || level.isClientSide || id == null) return null;
        synchronized (LOADED) {
            for (ModularTableBlockEntity table : LOADED.getOrDefault(level, Set.of())) {
                // Tables that were removed or that now report another level are skipped, even
                // while still in the set.
                if (!table.isRemoved()
                        && table.getLevel() == level
                        && table.findFmsById(id).isPresent()) return table;
            }
        }
        return null;
    }

    public static boolean hasIdentity(Level level, UUID id) {
        if (level == null || level.isClientSide || id == null) return false;
        synchronized (LOADED) {
            return LOADED.getOrDefault(level, Set.of()).stream().filter(table -> !table.isRemoved()
                    && table.getLevel() == level)
                    .flatMap(table -> table.fmsModules().stream())
                    .anyMatch(module -> module.data().id().equals(id));
        }
    }
}
