/*
 * Client-side store of attitude display feeds keyed by table position, column and row. Server
 * payloads reach accept, which passes each sample to that display's AttitudeDisplayFeed. Renderers
 * call state, which advances the feed by the real time since its last sample or read. Inside a
 * Ponder level, values set through demo are used instead and fed again on every read, so they
 * never go stale. Both maps are cleared on logout, and openOrUpdate refreshes an open indicator
 * screen or opens a new one.
 */
package com.cyvavio.aeronauticsflybyinstruments.client;

import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeDisplayPayload;
import com.cyvavio.aeronauticsflybyinstruments.network.AttitudeIndicatorScreenPayload;
import com.cyvavio.aeronauticsflybyinstruments.panel.AttitudeIndicatorFeed;

import java.util.HashMap;
import java.util.Map;

import net.createmod.ponder.api.level.PonderLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

public final class AttitudeDisplayClient {
    /**
     * 60 seconds in nanoseconds.
     */
    private static final long FORGET_NANOS = 60_000_000_000L;
    private record Key(long position, int column, int row) {}
    private static final class Entry {
        final AttitudeDisplayFeed feed = new AttitudeDisplayFeed();
        /**
         * System.nanoTime of the last sample or read; zero means the entry has never been touched.
         */
        long touched;
    }
    private static final Map<Key, Entry> FEEDS = new HashMap<>();
    private static final Map<Key, Demo> DEMOS = new HashMap<>();
    private static final class Demo {
        final Entry entry = new Entry();
        AttitudeIndicatorFeed.Status status = AttitudeIndicatorFeed.Status.NO_DATA;
        /**
         * NaN for agl or speed means no value is available.
         */
        double pitch, roll, agl = Double.NaN, speed = Double.NaN;
        boolean altitudeTape, speedTape;
    }

    private AttitudeDisplayClient() {}

    public static void accept(AttitudeDisplayPayload payload) {
        long now = System.nanoTime();
        // Pruning runs only when a payload arrives, and state reads also refresh touched, so an
        // entry that is still being rendered is kept.
        FEEDS.values().removeIf(feedEntry -> now - feedEntry.touched > FORGET_NANOS);
        Entry entry = FEEDS.computeIfAbsent(key(payload.position(), payload), ignored -> new Entry());
        entry.touched = now;
        entry.feed.accept(status(payload.status()), payload.pitch(), payload.roll(), payload.agl(),
                payload.altitudeTape(), payload.speed(), payload.speedTape());
    }

    /** Sets the values a display shows while it is rendered inside a Ponder level. */
    public static void demo(BlockPos table, int column, int row, AttitudeIndicatorFeed.Status status,
            double pitch, double roll, double agl, boolean altitudeTape,
            double speed, boolean speedTape) {
        Demo demo = DEMOS.computeIfAbsent(new Key(table.asLong(), column, row), ignored -> new Demo());
        demo.status = status;
        demo.pitch = pitch;
        demo.roll = roll;
        demo.agl = agl;
        demo.altitudeTape = altitudeTape;
        demo.speed = speed;
        demo.speedTape = speedTape;
    }

    static AttitudeDisplayState state(Level level, BlockPos table, int column, int row) {
        if (!(level instanceof PonderLevel)) return state(table, column, row);
        Demo demo = DEMOS.get(new Key(table.asLong(), column, row));
        if (demo == null) return AttitudeDisplayFeed.NO_DATA;
        long now = System.nanoTime();
        // The first read uses zero elapsed time, and later reads are capped at 0.25 seconds so a
        // long pause between Ponder renders cannot jump the tapes or smoothing far ahead.
        double elapsed = demo.entry.touched == 0 ? 0 : Math.min(0.25, (now - demo.entry.touched) / 1_000_000_000.0);
        demo.entry.touched = now;
        // Feeding the demo values before advancing resets the sample age, so a demo display never
        // reaches the stale cutoff.
        demo.entry.feed.accept(status(demo.status.ordinal()), demo.pitch, demo.roll,
                demo.agl, demo.altitudeTape, demo.speed, demo.speedTape);
        return demo.entry.feed.advance(elapsed);
    }

    static AttitudeDisplayState state(BlockPos table, int column, int row) {
        Entry entry = FEEDS.get(new Key(table.asLong(), column, row));
        if (entry == null) return AttitudeDisplayFeed.NO_DATA;
        long now = System.nanoTime();
        // Elapsed time is not capped here, so a gap longer than the stale time after the last
        // sample makes advance return no data.
        double elapsed = entry.touched == 0 ? 0 : (now - entry.touched) / 1_000_000_000.0;
        entry.touched = now;
        return entry.feed.advance(elapsed);
    }

    private static Key key(BlockPos table, AttitudeDisplayPayload payload) {
        return new Key(table.asLong(), payload.column(), payload.row());
    }

    /**
     * Turns a wire ordinal into the display's status; an ordinal outside the feed's status range,
     * such as -1 or 7, is treated as no data.
     */
    private static AttitudeDisplayState.Status status(int ordinal) {
        AttitudeIndicatorFeed.Status[] values = AttitudeIndicatorFeed.Status.values();
        if (ordinal < 0 || ordinal >= values.length) return AttitudeDisplayState.Status.NO_DATA;
        return switch (values[ordinal]) {
            case OK -> AttitudeDisplayState.Status.OK;
            case DEGRADED -> AttitudeDisplayState.Status.DEGRADED;
            case NO_DATA -> AttitudeDisplayState.Status.NO_DATA;
        };
    }

    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        FEEDS.clear();
        DEMOS.clear();
    }

    public static void openOrUpdate(AttitudeIndicatorScreenPayload payload) {
        var minecraft = Minecraft.getInstance();
        // An open screen for the same target is updated in place, so its state survives; otherwise
        // a new screen replaces whatever is shown.
        if (minecraft.screen instanceof AttitudeIndicatorScreen open && open.isFor(payload)) {
            open.accept(payload);
        } else {
            minecraft.setScreen(new AttitudeIndicatorScreen(payload));
        }
    }
}
