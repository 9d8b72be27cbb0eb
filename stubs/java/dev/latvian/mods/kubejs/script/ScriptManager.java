// Stand-in for KubeJS's ScriptManager (host class, not the real mod): the script packs of one script type; reads their
// .js files and runs them with Rhino, with the plugins' class filter and bindings.
package dev.latvian.mods.kubejs.script;

import dev.latvian.mods.kubejs.plugin.ClassFilter;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugins;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaClass;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptManager {
    /** One script file of a pack: its path inside the pack folder ('/' separated) and its source. */
    public record ScriptFile(String path, String source) {
    }

    /** A folder of scripts loaded under a name. */
    public record ScriptPack(String name, Path directory, List<ScriptFile> files) {
    }

    public final ScriptType scriptType;
    private final List<ScriptPack> packs = new ArrayList<>();
    private final List<String> errors = Collections.synchronizedList(new ArrayList<>());
    private final List<String> ranScripts = new ArrayList<>();
    private ClassFilter classFilter;
    @Nullable
    private Scriptable scope;

    public ScriptManager(ScriptType scriptType) {
        this.scriptType = scriptType;
        this.classFilter = new ClassFilter(scriptType);
    }

    /**
     * Reads every .js file under directory (sorted by path) as the pack name. A missing folder
     * gives no pack; with exampleFile it is created empty.
     */
    @Nullable
    public ScriptPack loadPackFromDirectory(@Nullable Path directory, String name, boolean exampleFile) {
        if (directory == null || !Files.isDirectory(directory)) {
            if (exampleFile && directory != null) {
                try {
                    Files.createDirectories(directory);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            return null;
        }
        List<ScriptFile> files = new ArrayList<>();
        try (Stream<Path> walk = Files.walk(directory)) {
            for (Path file : walk.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().endsWith(".js"))
                    .sorted().toList()) {
                String relative = directory.relativize(file).toString().replace(file.getFileSystem().getSeparator(), "/");
                files.add(new ScriptFile(relative, Files.readString(file, StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read script pack " + name + " at " + directory, e);
        }
        ScriptPack pack = new ScriptPack(name, directory, List.copyOf(files));
        packs.add(pack);
        return pack;
    }

    /** The packs loaded so far, in order. */
    public List<ScriptPack> packs() {
        return List.copyOf(packs);
    }

    @Nullable
    public ScriptPack pack(String name) {
        return packs.stream().filter(pack -> pack.name().equals(name)).findFirst().orElse(null);
    }

    public ClassFilter classFilter() {
        return classFilter;
    }

    /** Script errors of the last reload ("pack:path: message"); KubeJS logs these and carries on. */
    public List<String> errors() {
        synchronized (errors) {
            return List.copyOf(errors);
        }
    }

    /** The scripts the last reload ran ("pack:path"). */
    public List<String> ranScripts() {
        return List.copyOf(ranScripts);
    }

    /**
     * What KubeJS does for this script type: plugins fill a fresh class filter and the bindings,
     * beforeScriptsLoaded (plugins add packs), every pack's scripts run, afterScriptsLoaded.
     */
    public void reload() {
        packs.clear();
        errors.clear();
        ranScripts.clear();
        classFilter = new ClassFilter(scriptType);
        KubeJSPlugins.forEachPlugin(plugin -> plugin.registerClasses(classFilter));
        BindingRegistry bindings = new BindingRegistry(scriptType);
        KubeJSPlugins.forEachPlugin(plugin -> plugin.registerBindings(bindings));
        KubeJSPlugins.forEachPlugin(plugin -> plugin.beforeScriptsLoaded(this));
        runScripts(bindings.bindings());
        KubeJSPlugins.forEachPlugin(plugin -> plugin.afterScriptsLoaded(this));
    }

    private void runScripts(Map<String, Object> bindings) {
        // Scripts run on Mozilla Rhino here, while KubeJS runs them on its own Rhino fork, so
        // language support and the way Java values reach scripts can differ from the game.
        Context cx = Context.enter();
        try {
            cx.setLanguageVersion(Context.VERSION_ES6);
            // No LiveConnect globals (Packages, java): classes come only through Java.loadClass.
            Scriptable global = cx.initSafeStandardObjects();
            scope = global;
            ScriptableObject.putProperty(global, "Java", Context.javaToJS(new JavaBinding(global), global));
            for (Map.Entry<String, Object> binding : bindings.entrySet()) {
                ScriptableObject.putProperty(global, binding.getKey(), Context.javaToJS(binding.getValue(), global));
            }
            for (ScriptPack pack : packs) {
                for (ScriptFile file : pack.files()) {
                    String name = pack.name() + ":" + file.path();
                    try {
                        cx.evaluateString(global, file.source(), name, 1, null);
                    } catch (RhinoException | IllegalStateException | IllegalArgumentException e) {
                        errors.add(name + ": " + e.getMessage());
                    }
                    ranScripts.add(name);
                }
            }
        } finally {
            Context.exit();
        }
    }

    /** The global Java object scripts see: loadClass honours this manager's class filter. */
    public final class JavaBinding {
        private final Scriptable scope;

        private JavaBinding(Scriptable scope) {
            this.scope = scope;
        }

        public Object loadClass(String className) {
            if (!classFilter.isAllowed(className)) {
                throw new IllegalStateException("Class " + className + " is not allowed in " + scriptType.name + " scripts");
            }
            try {
                return new NativeJavaClass(scope, Class.forName(className, true, ScriptManager.class.getClassLoader()));
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("Class " + className + " not found", e);
            }
        }
    }
}
