// Stand-in for NeoForge SPI's IModFileInfo (host interface, not the real loader): the info of one mod file.
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
}
