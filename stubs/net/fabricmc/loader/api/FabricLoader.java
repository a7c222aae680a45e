// Stand-in for Fabric Loader's FabricLoader.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public interface FabricLoader {
    /** The game directory: the stand-in client sets fabric.gameDir from --gameDir, else the working directory. */
    Path getGameDir();

    static FabricLoader getInstance() {
        return () -> Path.of(System.getProperty("fabric.gameDir", ""));
    }
}
