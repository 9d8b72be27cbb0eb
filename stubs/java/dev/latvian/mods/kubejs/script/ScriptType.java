// Stand-in for KubeJS's ScriptType (host class, not the real mod): the three script sides.
package dev.latvian.mods.kubejs.script;

public enum ScriptType {
    STARTUP("startup"),
    SERVER("server"),
    CLIENT("client");

    public final String name;

    ScriptType(String name) {
        this.name = name;
    }
}
