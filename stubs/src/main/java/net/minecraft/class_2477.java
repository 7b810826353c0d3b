// Stand-in for Minecraft's language: the en_us.json of each loaded mod; a missing key answers itself.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Reads only each loaded mod's en_us.json, once, through the system class loader; unlike the game,
 * there is no chosen language, no resource packs and no reloads.
 */
public class class_2477 {

    private static final class_2477 INSTANCE = new class_2477();

    private final Map<String, String> translations = new HashMap<>();

    private class_2477() {
        for (String modId : FabricLoader.getInstance().getModIds()) {
            try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
                if (in != null) {
                    JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                            .entrySet().forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static class_2477 method_10517() {
        return INSTANCE;
    }

    public String method_48307(String key) {
        return translations.getOrDefault(key, key);
    }
}
