// Stand-in for Fabric Loader: the mods are the fabric.mod.json files on the class path, and the game
// folder is the working directory.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<JsonObject> mods = new ArrayList<>();

    private FabricLoader() {
        try {
            for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        try {
            return Files.createDirectories(Path.of("config").toAbsolutePath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public List<String> getModIds() {
        return mods.stream().map(mod -> mod.get("id").getAsString()).toList();
    }

    public List<String> getMixinConfigs() {
        return strings("mixins", null);
    }

    /** Creates the classes that the mods name under entrypoints.KEY. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (String name : strings("entrypoints", key)) {
            try {
                entrypoints.add(Class.forName(name).asSubclass(type).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                // Fabric Loader throws its EntrypointException here instead.
                throw new IllegalStateException("Cannot create entrypoint " + name, e);
            }
        }
        return entrypoints;
    }

    private List<String> strings(String field, String key) {
        List<String> values = new ArrayList<>();
        for (JsonObject mod : mods) {
            JsonElement element = mod.get(field);
            if (element != null && key != null) {
                element = element.getAsJsonObject().get(key);
            }
            if (element != null) {
                // Every value must be a plain string here; Fabric Loader also accepts objects,
                // such as an entrypoint with an adapter or a mixin config with an environment, and
                // getAsString throws on those.
                element.getAsJsonArray().forEach(value -> values.add(value.getAsString()));
            }
        }
        return values;
    }
}
