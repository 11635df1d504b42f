// Stand-in for the Bukkit 1.8 API class org.bukkit.plugin.PluginDescriptionFile.
package org.bukkit.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** A plug-in's plugin.yml: name, main class, version, authors, depend and softdepend. */
public final class PluginDescriptionFile {

    private final String name;
    private final String main;
    private final String version;
    private final List<String> authors;
    private final List<String> depend;
    private final List<String> softDepend;

    public PluginDescriptionFile(String pluginName, String pluginVersion, String mainClass) {
        this.name = pluginName;
        this.version = pluginVersion;
        this.main = mainClass;
        this.authors = Collections.emptyList();
        this.depend = Collections.emptyList();
        this.softDepend = Collections.emptyList();
    }

    /** Reads a plugin.yml; name and main are required. */
    public PluginDescriptionFile(InputStream stream) {
        this(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public PluginDescriptionFile(Reader reader) {
        Object loaded = new Yaml().load(reader);
        if (!(loaded instanceof Map)) {
            // Throws IllegalArgumentException here, where Bukkit throws its checked
            // InvalidDescriptionException.
            throw new IllegalArgumentException("plugin.yml is not a map");
        }
        Map<?, ?> map = (Map<?, ?>) loaded;
        if (map.get("name") == null || map.get("main") == null) {
            throw new IllegalArgumentException("plugin.yml needs name and main");
        }
        // Takes the name as written; Bukkit allows only letters, digits, spaces, '_', '.' and '-',
        // makes spaces '_' and refuses mains under org.bukkit.
        this.name = map.get("name").toString();
        this.main = map.get("main").toString();
        // A missing version gives an empty one here; Bukkit refuses the file.
        this.version = map.get("version") == null ? "" : map.get("version").toString();
        List<String> authorList = new ArrayList<>();
        if (map.get("author") != null) {
            authorList.add(map.get("author").toString());
        }
        authorList.addAll(list(map.get("authors")));
        this.authors = Collections.unmodifiableList(authorList);
        this.depend = list(map.get("depend"));
        this.softDepend = list(map.get("softdepend"));
    }

    private static List<String> list(Object value) {
        List<String> result = new ArrayList<>();
        if (value instanceof Iterable) {
            for (Object item : (Iterable<?>) value) {
                result.add(String.valueOf(item));
            }
        } else if (value != null) {
            result.add(value.toString());
        }
        return Collections.unmodifiableList(result);
    }

    public String getName() {
        return name;
    }

    public String getMain() {
        return main;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getAuthors() {
        return authors;
    }

    public List<String> getDepend() {
        return depend;
    }

    public List<String> getSoftDepend() {
        return softDepend;
    }

    public String getFullName() {
        return name + " v" + version;
    }
}
