// Stand-in for KubeJS's ClassFilter (host class, not the real mod): which Java classes scripts of one type may load.
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.script.ScriptType;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A rule is a full class name or a package prefix ending in '.'. A class is allowed when an allow
 * rule matches and no deny rule does. Plugins add rules in registerClasses.
 */
public class ClassFilter {
    public final ScriptType scriptType;
    private final Set<String> allowed = new LinkedHashSet<>();
    private final Set<String> denied = new LinkedHashSet<>();

    public ClassFilter(ScriptType scriptType) {
        this.scriptType = scriptType;
        allow("java.lang.");
        allow("java.util.");
        allow("java.math.");
        deny("java.lang.reflect.");
        deny("java.lang.invoke.");
        deny(System.class);
        deny(Runtime.class);
        deny(Thread.class);
        deny(ProcessBuilder.class);
        deny(ClassLoader.class);
        deny(Class.class);
    }

    public void allow(Class<?> type) {
        allowed.add(type.getName());
    }

    public void allow(String classOrPackagePrefix) {
        allowed.add(classOrPackagePrefix);
    }

    public void deny(Class<?> type) {
        denied.add(type.getName());
    }

    public void deny(String classOrPackagePrefix) {
        denied.add(classOrPackagePrefix);
    }

    public boolean isAllowed(String className) {
        return matches(allowed, className) && !matches(denied, className);
    }

    public boolean isAllowed(Class<?> type) {
        return isAllowed(type.getName());
    }

    private static boolean matches(Set<String> rules, String className) {
        for (String rule : rules) {
            if (rule.endsWith(".") ? className.startsWith(rule) : className.equals(rule)) return true;
        }
        return false;
    }
}
