// Stand-in for the Bukkit 1.8 API class org.bukkit.configuration.file.YamlConfiguration.
package org.bukkit.configuration.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and written as YAML with SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

    public YamlConfiguration() {
    }

    /** Reads the file; a missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try {
                config.load(file);
            } catch (IOException | RuntimeException ex) {
                // Bukkit logs this failure through its own logger, while this stub prints it to
                // standard error.
                System.err.println("Cannot load " + file + ": " + ex);
            }
        }
        return config;
    }

    public void load(Reader reader) throws IOException {
        try (BufferedReader buffered = new BufferedReader(reader)) {
            loadFromString(buffered.lines().collect(Collectors.joining("\n")));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadFromString(String contents) {
        Object loaded = new Yaml().load(contents);
        root = new LinkedHashMap<>();
        if (loaded instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) loaded).entrySet()) {
                root.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        } else if (loaded != null) {
            // Bukkit throws the checked InvalidConfigurationException here. This stub throws
            // IllegalArgumentException, which loadConfiguration catches.
            throw new IllegalArgumentException("Top level is not a map");
        }
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options).dump(root);
    }
}
