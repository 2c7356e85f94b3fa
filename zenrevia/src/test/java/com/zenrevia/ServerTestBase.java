package com.zenrevia;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Loads the plugin from the test class path into the stand-in server, in a temporary folder, and
 * runs actions on it as the README lists them.
 */
abstract class ServerTestBase {

    @TempDir
    File dir;
    StandInServer server;
    String startLog;
    private boolean stopped;

    @BeforeEach
    void startServer() throws Exception {
        start(true);
    }

    @AfterEach
    void stopServer() {
        if (!stopped) stop();
    }

    void start(boolean placeholderApi) throws Exception {
        server = new StandInServer(dir, placeholderApi);
        startLog = server.load(getClass().getClassLoader());
        stopped = false;
    }

    String stop() {
        stopped = true;
        return server.run("stop");
    }

    /** Stops, writes the files given as path/text pairs into the data folder, and starts again. */
    void restartWith(String... files) throws Exception {
        stop();
        for (int i = 0; i < files.length; i += 2) {
            Files.writeString(file(files[i]).toPath(), files[i + 1], StandardCharsets.UTF_8);
        }
        start(true);
    }

    /** Runs the actions; no reply may be a missing text or an error. */
    String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) out.append(server.run(line));
        String text = out.toString();
        assertFalse(text.contains("Missing:") || text.contains("error:") || text.contains("Could not pass"), text);
        return text;
    }

    /** The owner stands on each corner, marks it with /tg tpos1 and /tg tpos2, and claims the box. */
    String claim(String owner, String name, int x1, int y1, int z1, int x2, int y2, int z2) {
        return run("move " + owner + " " + x1 + " " + y1 + " " + z1, owner + " /tg tpos1",
                "move " + owner + " " + x2 + " " + y2 + " " + z2, owner + " /tg tpos2", owner + " /tg create " + name);
    }

    File file(String path) {
        return new File(dir, "plugins/ZenreVia/" + path);
    }

    YamlConfiguration yaml(String path) {
        return YamlConfiguration.loadConfiguration(file(path));
    }

    String read(String path) throws IOException {
        return Files.readString(file(path).toPath(), StandardCharsets.UTF_8);
    }
}
