package com.welnoza.eisenholo;

import com.welnoza.eisenholo.client.HoloClientStore;
import com.welnoza.eisenholo.holo.HoloSpec;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

import standin.Game;

/** Starts standin.Game in a fresh game folder, once per test class, and waits for the login sync. */
public abstract class GameTest {

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    protected static Game game;

    @BeforeClass
    public static void startGame() throws Exception {
        game = new Game(folder.getRoot());
        game.start();
        game.ticks(20);
    }

    /** Types a line; returns the chat received, one line each. */
    protected static String say(String line) {
        StringBuilder out = new StringBuilder();
        for (String received : game.chat(line)) out.append(received).append('\n');
        return out.toString();
    }

    protected static File file(String path) {
        return new File(folder.getRoot(), path);
    }

    protected static String read(String path) throws Exception {
        return new String(Files.readAllBytes(file(path).toPath()), StandardCharsets.UTF_8);
    }

    protected static void write(String path, String text) throws Exception {
        Files.write(file(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** The hologram as written to holograms.json, or null. */
    protected static HoloSpec stored(String id) throws Exception {
        for (HoloSpec spec : new Gson().fromJson(read("config/eisenholo/holograms.json"), HoloSpec[].class)) {
            if (spec.id.equals(id)) return spec;
        }
        return null;
    }

    /** The hologram as the client holds it, or null. */
    protected static HoloSpec client(String id) {
        for (HoloSpec spec : HoloClientStore.snapshot()) {
            if (spec.id.equals(id)) return spec;
        }
        return null;
    }
}
