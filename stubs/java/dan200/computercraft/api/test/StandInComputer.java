// Stand-in for a ComputerCraft computer (host side, not the real mod): attaches block peripherals through the
// peripheral capability, calls their @LuaFunction methods with Lua-typed arguments and records queued events.
package dan200.computercraft.api.test;

import dan200.computercraft.api.lua.LuaException;
import dan200.computercraft.api.lua.LuaFunction;
import dan200.computercraft.api.peripheral.IComputerAccess;
import dan200.computercraft.api.peripheral.IPeripheral;
import dan200.computercraft.api.peripheral.PeripheralCapability;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A computer for host tests. Lua values are given as Java values the way ComputerCraft hands them
 * over: numbers as Double (any Number is accepted), strings as String, booleans as Boolean, tables as
 * Map, nil as null. Results come back as the raw Java values the method returned.
 */
public final class StandInComputer {
    /** One event queued on this computer: its name and its arguments. */
    public record Event(String name, List<Object> args) {
        public Object arg(int index) {
            return args.get(index);
        }
    }

    private final int id;
    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Attachment> attachments = new LinkedHashMap<>();
    private final Map<String, Integer> nameCounters = new HashMap<>();

    public StandInComputer() {
        this(0);
    }

    public StandInComputer(int id) {
        this.id = id;
    }

    // ---- attaching ----

    /**
     * Attaches the peripheral that the block at pos exposes on the given face (looked up through
     * PeripheralCapability, as ComputerCraft does) under a generated network name such as
     * "modular_table_0", and calls its attach.
     */
    public Attachment attach(Level level, BlockPos pos, @Nullable Direction side) {
        return attach(level, pos, side, null);
    }

    /** As attach(level, pos, side), with an explicit attachment name (null generates one). */
    public Attachment attach(Level level, BlockPos pos, @Nullable Direction side, @Nullable String name) {
        IPeripheral peripheral = lookup(level, pos, side);
        if (peripheral == null) {
            throw new IllegalStateException("No peripheral at " + pos + " on side " + side);
        }
        return attach(peripheral, name);
    }

    private synchronized Attachment attach(IPeripheral peripheral, @Nullable String name) {
        String attachmentName = name != null ? name : nextName(peripheral.getType());
        if (attachments.containsKey(attachmentName)) {
            throw new IllegalStateException("A peripheral is already attached as " + attachmentName);
        }
        Attachment attachment = new Attachment(attachmentName, peripheral);
        attachments.put(attachmentName, attachment);
        peripheral.attach(attachment);
        return attachment;
    }

    private String nextName(String type) {
        int n = nameCounters.merge(type, 1, Integer::sum) - 1;
        return type + "_" + n;
    }

    @Nullable
    private static IPeripheral lookup(Level level, BlockPos pos, @Nullable Direction side) {
        return PeripheralCapability.get().getCapability(level, pos, side);
    }

    // ---- calling ----

    /** Calls a method on the only attached peripheral. */
    public Object[] call(String method, Object... luaArgs) throws LuaException {
        Attachment only;
        synchronized (this) {
            if (attachments.size() != 1) {
                throw new IllegalStateException("call needs exactly one attached peripheral, have " + attachments.keySet()
                        + "; use callOn(name, ...)");
            }
            only = attachments.values().iterator().next();
        }
        return only.call(method, luaArgs);
    }

    /**
     * Calls the @LuaFunction method with this Lua name on a peripheral, converting the arguments to
     * the parameter types. Returns the results (none for void); a LuaException from the method, or
     * from a bad argument, is thrown.
     */
    public static Object[] invoke(IPeripheral peripheral, String name, Object... luaArgs) throws LuaException {
        Object[] args = luaArgs == null ? new Object[]{null} : luaArgs;
        Method method = find(peripheral, name);
        if (method == null) throw new LuaException("No such method " + name);
        Type[] types = method.getGenericParameterTypes();
        Object[] converted = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            converted[i] = convert(types[i], i < args.length ? args[i] : null, i + 1);
        }
        Object result;
        try {
            result = method.invoke(peripheral, converted);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot call " + name, e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof LuaException lua) throw lua;
            // Runtime exceptions and errors reach the caller unchanged here; ComputerCraft turns
            // any non-Lua exception into a Lua error.
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error error) throw error;
            throw new LuaException("Java Exception Thrown: " + cause);
        }
        if (method.getReturnType() == void.class) return new Object[0];
        if (result instanceof Object[] many) return many;
        return new Object[]{result};
    }

    @Nullable
    private static Method find(IPeripheral peripheral, String name) {
        for (Method method : peripheral.getClass().getMethods()) {
            LuaFunction function = method.getAnnotation(LuaFunction.class);
            if (function == null) continue;
            boolean matches = function.value().length == 0
                    ? method.getName().equals(name)
                    : Arrays.asList(function.value()).contains(name);
            if (matches) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    private static Object convert(Type type, @Nullable Object value, int index) throws LuaException {
        if (type instanceof ParameterizedType parameterized && parameterized.getRawType() == Optional.class) {
            if (value == null) return Optional.empty();
            return Optional.of(convert(parameterized.getActualTypeArguments()[0], value, index));
        }
        Class<?> raw = type instanceof ParameterizedType parameterized
                ? (Class<?>) parameterized.getRawType()
                : type instanceof Class<?> c ? c : Object.class;
        if (raw == Object.class) return value;
        if (raw == int.class || raw == Integer.class) return (int) integer(value, index);
        if (raw == long.class || raw == Long.class) return integer(value, index);
        if (raw == double.class || raw == Double.class) return number(value, index);
        if (raw == float.class || raw == Float.class) return (float) number(value, index);
        if (raw == boolean.class || raw == Boolean.class) {
            if (value instanceof Boolean b) return b;
            throw badArgument(index, "boolean", value);
        }
        if (raw == String.class) {
            if (value instanceof String s) return s;
            throw badArgument(index, "string", value);
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (value instanceof Map<?, ?> map) return map;
            throw badArgument(index, "table", value);
        }
        if (raw.isInstance(value)) return value;
        throw badArgument(index, raw.getSimpleName(), value);
    }

    private static double number(@Nullable Object value, int index) throws LuaException {
        if (value instanceof Number n) return n.doubleValue();
        throw badArgument(index, "number", value);
    }

    private static long integer(@Nullable Object value, int index) throws LuaException {
        double d = number(value, index);
        if (Double.isNaN(d)) throw new LuaException("bad argument #" + index + " (number expected, got nan)");
        // Negative infinity is also reported as inf here; ComputerCraft's message says -inf for
        // it.
        if (Double.isInfinite(d)) throw new LuaException("bad argument #" + index + " (number expected, got inf)");
        return (long) d;
    }

    private static LuaException badArgument(int index, String expected, @Nullable Object value) {
        return new LuaException("bad argument #" + index + " (" + expected + " expected, got " + luaType(value) + ")");
    }

    /** The Lua type name of a Java value as ComputerCraft converts it. */
    public static String luaType(@Nullable Object value) {
        if (value == null) return "nil";
        if (value instanceof Number) return "number";
        if (value instanceof String) return "string";
        if (value instanceof Boolean) return "boolean";
        if (value instanceof Map<?, ?> || value instanceof List<?> || value instanceof Object[]) return "table";
        return "userdata";
    }

    // ---- events ----

    private void queue(String name, Object... args) {
        events.add(new Event(name, Collections.unmodifiableList(Arrays.asList(args == null ? new Object[]{null} : args.clone()))));
    }

    /** Every event queued so far, oldest first. */
    public List<Event> events() {
        synchronized (events) {
            return List.copyOf(events);
        }
    }

    /** The queued events with this name, oldest first. */
    public List<Event> events(String name) {
        return events().stream().filter(event -> event.name().equals(name)).toList();
    }

    public void clearEvents() {
        events.clear();
    }

    /** One peripheral attached to this computer; also the IComputerAccess the peripheral sees. */
    public final class Attachment implements IComputerAccess {
        private final String name;
        private final IPeripheral peripheral;

        private Attachment(String name, IPeripheral peripheral) {
            this.name = name;
            this.peripheral = peripheral;
        }

        public String name() {
            return name;
        }

        public Object[] call(String method, Object... luaArgs) throws LuaException {
            return invoke(peripheral, method, luaArgs);
        }

        /** The first result of a call (null when there is none). */
        @Nullable
        public Object call1(String method, Object... luaArgs) throws LuaException {
            Object[] results = call(method, luaArgs);
            return results.length == 0 ? null : results[0];
        }

        @Override
        public String getAttachmentName() {
            return name;
        }

        @Override
        public void queueEvent(String event, Object... arguments) {
            queue(event, arguments);
        }
    }
}
