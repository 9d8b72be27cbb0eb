package com.cyvavio.aeronauticsflybyinstruments.wire;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the polyline a wire's centre follows: sagging spans between nodes,
 * straight leads out of connector ends, and rounded corners at every node in
 * between.
 */
public final class WireGeometry {
    private WireGeometry() {
    }

    /** A route node: its position and, for a connector end, the direction the wire leaves along. */
    public record Node(Vec3 point, @Nullable Vec3 exit) {
        public @Nullable Vec3 exit() {
            return exit;
        }
    }

    /** How much of a straight lead a corner next to it takes. */
    public static final double STRAIGHT = 0.0625;

    /** Length of the straight lead out of a connector end. */
    public static final double LEAD = 0.125;

    /** Upper bound on how much of the span beside a lead a corner takes. */
    public static final double LEAD_SWEEP = 0.1875;

    /** Upper bound on how much of either span an ordinary corner takes. */
    public static final double BEND = 0.125;

    /** Sag per block of horizontal run. */
    public static final double SAG_PER_BLOCK = 0.015;

    /** The largest sag of any span. */
    public static final double MAX_SAG = 0.3;

    /** Sample spacing along a sagging span. */
    public static final double STEP = 0.25;

    public static final int MAX_STEPS_PER_SPAN = 64;

    /** Samples per rounded corner. */
    private static final int BEND_STEPS = 4;

    /** The wire's centre line through the nodes; connector ends leave straight along their exit direction. */
    public static List<Vec3> centreLine(List<Node> nodes) {
        // Fewer than two nodes gives no span to build.
        if (nodes.size() < 2) {
            throw new IllegalArgumentException("A wire needs two nodes");
        }

        // Control points: every node, plus a lead point just outside the first and last node when they have an exit.
        List<Vec3> controls = new ArrayList<>();
        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            Vec3 lead = node.exit() == null ? null : node.point().add(node.exit().normalize().scale(LEAD));
            // The last node's lead goes before its point and the first node's after it, so each
            // lead is the outermost span. A middle node's exit is ignored.
            if (lead != null && i == nodes.size() - 1) {
                controls.add(lead);
            }
            controls.add(node.point());
            if (lead != null && i == 0) {
                controls.add(lead);
            }
        }
        // These must match which nodes got a lead above, since isLead counts spans from these
        // flags.
        boolean startLead = nodes.getFirst().exit() != null;
        boolean endLead = nodes.getLast().exit() != null;

        // Leads are straight; every other span sags.
        List<List<Vec3>> spans = new ArrayList<>();
        for (int i = 0; i < controls.size() - 1; i++) {
            spans.add(isLead(i, controls.size(), startLead, endLead)
                    ? List.of(controls.get(i), controls.get(i + 1))
                    : sagSpan(controls.get(i), controls.get(i + 1)));
        }

        // Round each inner control point with a quadratic Bezier between the trimmed spans around it.
        List<Vec3> points = new ArrayList<>();
        List<Vec3> current = spans.getFirst();
        // Each pass rounds control point i, between span i-1 and span i.
        for (int i = 1; i < spans.size(); i++) {
            List<Vec3> next = spans.get(i);
            boolean leadIn = isLead(i - 1, controls.size(), startLead, endLead);
            boolean leadOut = isLead(i, controls.size(), startLead, endLead);
            double in;
            double out;
            if (!leadIn && !leadOut) {
                in = out = Math.min(BEND, 0.45 * Math.min(length(current), length(next)));
            } else {
                // The sweep is sized on the non-lead span. The lead side gives up only 0.0625 of
                // its 0.125, so half of each lead stays straight.
                double sweep = Math.min(LEAD_SWEEP, 0.45 * length(leadIn ? next : current));
                in = leadIn ? STRAIGHT : sweep;
                out = leadOut ? STRAIGHT : sweep;
            }

            List<Vec3> inbound = trimEnd(current, in);
            List<Vec3> outbound = trimStart(next, out);
            // The last inbound point is dropped because the curve's first sample is that same
            // point.
            points.addAll(inbound.subList(0, inbound.size() - 1));

            Vec3 p0 = inbound.getLast();
            Vec3 handle = controls.get(i);
            Vec3 p1 = outbound.getFirst();
            // Samples run t = 0 to 0.75. The end point arrives as the first point of the next
            // span.
            for (int step = 0; step < BEND_STEPS; step++) {
                points.add(bezier(p0, handle, p1, step / (double) BEND_STEPS));
            }
            current = outbound;
        }
        // The final span keeps its end, which is the wire's last point.
        points.addAll(current);
        // Removes repeats left where trims collapse or a curve meets its span.
        return dedupe(points);
    }

    private static boolean isLead(int span, int controls, boolean startLead, boolean endLead) {
        // Span controls-2 is the last span.
        return (startLead && span == 0) || (endLead && span == controls - 2);
    }

    /** Vertical droop for one span, growing with its horizontal run up to {@link #MAX_SAG}. */
    public static double sag(Vec3 start, Vec3 end) {
        double horizontal = Math.hypot(end.x - start.x, end.z - start.z);
        // Only horizontal run counts. For example, 10 blocks sags 0.15, and the cap of 0.3 is
        // reached at 20 blocks.
        return Math.min(MAX_SAG, SAG_PER_BLOCK * horizontal);
    }

    private static List<Vec3> sagSpan(Vec3 start, Vec3 end) {
        double sag = sag(start, end);
        double distance = start.distanceTo(end);
        // A span with no sag (a vertical run) is one straight segment. Otherwise the span is
        // sampled about every 0.25 of chord, with at least 2 and at most 64 steps. A 3-block span
        // gives 12 steps.
        int steps = sag < 1.0e-4
                ? 1
                : Math.max(2, Math.min(MAX_STEPS_PER_SPAN, (int) Math.ceil(distance / STEP)));
        List<Vec3> points = new ArrayList<>(steps + 1);
        for (int i = 0; i <= steps; i++) {
            double t = i / (double) steps;
            // This parabola is zero at both ends and reaches the full sag at t = 0.5.
            double droop = 4.0 * sag * t * (1.0 - t);
            points.add(start.lerp(end, t).subtract(0.0, droop, 0.0));
        }
        return points;
    }

    private static Vec3 bezier(Vec3 start, Vec3 control, Vec3 end, double t) {
        double a = 1.0 - t;
        return start.scale(a * a).add(control.scale(2.0 * a * t)).add(end.scale(t * t));
    }

    /** Polyline arc length. */
    static double length(List<Vec3> points) {
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += points.get(i - 1).distanceTo(points.get(i));
        }
        return length;
    }

    /** The curve with its start consumed up to an arc length, landed exactly there. */
    private static List<Vec3> trimStart(List<Vec3> points, double amount) {
        double remaining = amount;
        for (int i = 1; i < points.size(); i++) {
            double segment = points.get(i - 1).distanceTo(points.get(i));
            // Zero-length segments are passed over so the division below never divides by zero.
            if (segment >= remaining && segment > 0) {
                List<Vec3> trimmed = new ArrayList<>();
                trimmed.add(points.get(i - 1).lerp(points.get(i), remaining / segment));
                trimmed.addAll(points.subList(i, points.size()));
                return trimmed;
            }
            remaining -= segment;
        }
        // Trimming past the end returns the end point twice, so callers still get two points for
        // getFirst and getLast.
        return List.of(points.getLast(), points.getLast());
    }

    /** The curve with its end trimmed back by an arc length, landed exactly there. */
    private static List<Vec3> trimEnd(List<Vec3> points, double amount) {
        List<Vec3> reversed = new ArrayList<>(points);
        Collections.reverse(reversed);
        List<Vec3> trimmed = new ArrayList<>(trimStart(reversed, amount));
        Collections.reverse(trimmed);
        return trimmed;
    }

    private static List<Vec3> dedupe(List<Vec3> points) {
        List<Vec3> result = new ArrayList<>(points.size());
        for (Vec3 point : points) {
            if (result.isEmpty() || result.getLast().distanceToSqr(point) > 1.0e-10) {
                result.add(point);
            }
        }
        // Returns an unmodifiable list.
        return List.copyOf(result);
    }
}
