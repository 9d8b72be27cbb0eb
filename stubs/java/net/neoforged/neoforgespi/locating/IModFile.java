// Stand-in for NeoForge SPI's IModFile (host interface, not the real loader): a mod's file, resolving resources inside it.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... pathName);
}
