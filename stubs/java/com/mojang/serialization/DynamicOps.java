// Stand-in for Mojang DataFixerUpper's DynamicOps (host library, not the real one): builds and reads one data format.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** A reduced DynamicOps: scalar values, lists and string-keyed maps. */
public interface DynamicOps<T> {
    T createString(String value);

    T createInt(int value);

    T createLong(long value);

    T createFloat(float value);

    T createDouble(double value);

    T createBoolean(boolean value);

    T createList(List<T> values);

    /** A map holding the given entries in order. */
    T createMap(Map<String, T> values);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(number -> number.byteValue() != 0);
    }

    DataResult<List<T>> getList(T input);

    /** The entries of a map in order. */
    DataResult<Map<String, T>> getMap(T input);
}
