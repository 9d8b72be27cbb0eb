// Stand-in for FML's ModList (host class, not the real loader): which mods are loaded, and their files (filled by the host).
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.locating.IModFile;
import org.jetbrains.annotations.Nullable;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    /** Mod id -> root directory of its file (null when the mod has no files here). */
    private final Map<String, Path> mods = new LinkedHashMap<>();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** Host hook: marks a mod as loaded, with the directory its resources live in (may be null). */
    public void addMod(String modId, @Nullable Path root) {
        mods.put(modId, root);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    /** The mod's file info, or null when the mod is not loaded or has no file. */
    public @Nullable IModFileInfo getModFileById(String modId) {
        Path root = mods.get(modId);
        if (root == null) {
            return null;
        }
        IModFile file = pathName -> {
            Path path = root;
            for (String part : pathName) {
                path = path.resolve(part);
            }
            return path;
        };
        return () -> file;
    }
}
