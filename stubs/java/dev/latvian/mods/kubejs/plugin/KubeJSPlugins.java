// Stand-in for KubeJS's plugin loader (host class, not the real mod): finds plugins listed in kubejs.plugins.txt on the
// classpath (and stand-in host plugins given as Java services) and runs their hooks.
package dev.latvian.mods.kubejs.plugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.function.Consumer;

public final class KubeJSPlugins {
    /** The file a mod puts at its resource root: one plugin class name per line ('#' starts a comment). */
    public static final String PLUGINS_FILE = "kubejs.plugins.txt";

    private static List<KubeJSPlugin> plugins;

    /**
     * Loads the plugins once: every kubejs.plugins.txt on the classpath, then every
     * KubeJSPlugin service (how the stand-in host mods that share this classpath, such as PonderJS,
     * list theirs). Each class is created once with its no-argument constructor; then init runs.
     */
    public static synchronized List<KubeJSPlugin> load() {
        if (plugins != null) return plugins;
        ClassLoader loader = classLoader();
        Map<String, KubeJSPlugin> found = new LinkedHashMap<>();
        try {
            Enumeration<URL> files = loader.getResources(PLUGINS_FILE);
            for (URL url : Collections.list(files)) {
                for (String className : classNames(url)) {
                    if (!found.containsKey(className)) found.put(className, create(loader, className));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + PLUGINS_FILE, e);
        }
        for (KubeJSPlugin plugin : ServiceLoader.load(KubeJSPlugin.class, loader)) {
            found.putIfAbsent(plugin.getClass().getName(), plugin);
        }
        plugins = List.copyOf(found.values());
        forEachPlugin(KubeJSPlugin::init);
        return plugins;
    }

    public static void forEachPlugin(Consumer<KubeJSPlugin> action) {
        for (KubeJSPlugin plugin : load()) action.accept(plugin);
    }

    private static List<String> classNames(URL url) throws IOException {
        List<String> names = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int comment = line.indexOf('#');
                if (comment >= 0) line = line.substring(0, comment);
                line = line.trim();
                if (line.isEmpty()) continue;
                // Later words on a line name mods the plugin needs; the stand-in loads it regardless.
                names.add(line.split("\\s+")[0]);
            }
        }
        return names;
    }

    private static KubeJSPlugin create(ClassLoader loader, String className) {
        try {
            Class<?> type = Class.forName(className, true, loader);
            return (KubeJSPlugin) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException("Cannot create KubeJS plugin " + className, e);
        }
    }

    private static ClassLoader classLoader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : KubeJSPlugins.class.getClassLoader();
    }
}
