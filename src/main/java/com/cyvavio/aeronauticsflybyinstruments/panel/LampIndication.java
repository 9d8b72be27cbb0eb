package com.cyvavio.aeronauticsflybyinstruments.panel;

import com.cyvavio.aeronauticsflybyinstruments.avionics.AlertChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The indication a lamp panel module shows, encoded as strings derived from its output source
 * and alert channel.
 */
public final class LampIndication {
    /** Any alert of warning severity. */
    public static final String WARNING = "warning";
    /** Any alert of caution severity. */
    public static final String CAUTION = "caution";
    /** The sensor failure channel. */
    public static final String INOP = "inop";
    /** Prefix for a specific alert channel. */
    public static final String FUNCTION = "function:";
    /** Driven by a redstone link. */
    public static final String REDSTONE_LINK = "redstone_link";
    /** Driven by Lua. */
    public static final String LUA = "lua";
    /** Test indication; always red. */
    public static final String TEST = "test";

    /**
     * Same string values as REDSTONE_LINK and LUA, but these name the output source while the
     * others name the indication.
     */
    public static final String SOURCE_REDSTONE_LINK = "redstone_link";
    public static final String SOURCE_LUA = "lua";

    public static final boolean REDSTONE_LINK_AVAILABLE = true;

    public enum Color { RED, AMBER }

    private LampIndication() {
    }

    /** The module's indication from its output source, else from its alert channel. */
    public static String of(PanelGrid.Module module) {
        // Constant output sources take precedence over the alert channel; any other source falls
        // through to it.
        return switch (module.outputSource()) {
            case TEST -> TEST;
            case SOURCE_REDSTONE_LINK -> REDSTONE_LINK;
            case SOURCE_LUA -> LUA;
            default -> {
                String channel = module.alertChannel();
                if (channel.equals("gpws.any")) {
                    // Inverse of fields(): severity 3 or more reads as warning, anything lower as
                    // caution.
                    yield module.minimumSeverity() >= 3 ? WARNING : CAUTION;
                }
                if (channel.equals("gpws." + AlertChannel.SENSOR_FAIL.id())) {
                    yield INOP;
                }
                // Drops the five-character gpws. prefix that fields() adds, where the channel has it.
                yield FUNCTION + (channel.startsWith("gpws.") ? channel.substring("gpws.".length()) : channel);
            }
        };
    }

    /** Every alert channel except sensor failure, as a function indication. */
    public static List<String> functions() {
        List<String> functions = new ArrayList<>();
        // Follows AlertChannel declaration order, which also sets the order in choices().
        for (AlertChannel alert : AlertChannel.values()) {
            if (alert != AlertChannel.SENSOR_FAIL) {
                functions.add(FUNCTION + alert.id());
            }
        }
        return List.copyOf(functions);
    }

    /** Indications offered for a module type; a buzzer offers only caution and warning. */
    public static List<String> choices(String moduleType) {
        if (moduleType.equals("buzzer")) {
            return List.of(CAUTION, WARNING);
        }
        List<String> choices = new ArrayList<>(List.of(WARNING, CAUTION, INOP));
        choices.addAll(functions());
        choices.add(REDSTONE_LINK);
        choices.add(LUA);
        return List.copyOf(choices);
    }

    /** Every indication is available. */
    public static boolean available(String indication) {
        return switch (indication) {
            case REDSTONE_LINK -> REDSTONE_LINK_AVAILABLE;
            default -> true;
        };
    }

    /** The next cycle choice, wrapping at the edges; an unknown current yields the first. */
    public static String next(String moduleType, String current, int direction) {
        // Cycling covers only caution, warning, redstone link and Lua, so a current inop or
        // function restarts at the first entry.
        List<String> choices = new ArrayList<>(moduleType.equals("buzzer")
            ? List.of(CAUTION, WARNING) : List.of(WARNING, CAUTION));
        if (!moduleType.equals("buzzer")) {
            choices.add(REDSTONE_LINK);
            choices.add(LUA);
        }
        int index = choices.indexOf(current);
        if (index < 0) {
            return choices.getFirst();
        }
        // A direction of zero steps forward; e.g. index 0 stepping back wraps to the last choice.
        return choices.get(Math.floorMod(index + (direction < 0 ? -1 : 1), choices.size()));
    }

    /**
     * The source, alert channel and minimum severity an indication maps to. {@link #TEST} and
     * unrecognized indications yield empty.
     */
    public record Fields(String source, String alertChannel, int minimumSeverity) {
    }

    public static Optional<Fields> fields(String indication) {
        if (indication == null) {
            return Optional.empty();
        }
        if (indication.equals(WARNING)) {
            return Optional.of(new Fields("gpws", "gpws.any", 3));
        }
        if (indication.equals(CAUTION)) {
            return Optional.of(new Fields("gpws", "gpws.any", 2));
        }
        if (indication.equals(INOP)) {
            return Optional.of(new Fields("gpws", "gpws.sensor_fail", 1));
        }
        if (indication.equals(REDSTONE_LINK)) {
            return Optional.of(new Fields(SOURCE_REDSTONE_LINK, "gpws.any", 2));
        }
        if (indication.equals(LUA)) {
            return Optional.of(new Fields(SOURCE_LUA, "gpws.any", 2));
        }
        // Only ids listed by functions() are accepted, so sensor_fail or an unknown id yields
        // empty.
        if (indication.startsWith(FUNCTION)
                && functions().contains(indication)) {
            return Optional.of(new Fields("gpws",
                "gpws." + indication.substring(FUNCTION.length()), 2));
        }
        return Optional.empty();
    }

    public static Color color(String indication, int severity) {
        // Caution, inop, redstone link and Lua stay amber at any severity.
        if (indication.equals(WARNING) || indication.equals(TEST)) {
            return Color.RED;
        }
        // Function channels read red only at severity 3 or above.
        if (indication.startsWith(FUNCTION) && severity >= 3) {
            return Color.RED;
        }
        return Color.AMBER;
    }
}
