package com.cyvavio.aeronauticsflybyinstruments.integration;

import java.util.Objects;
import java.util.function.Supplier;

/**
 * One-way binding cell for a block entity's Computer peripheral. It starts
 * with a fallback event receiver and resolves exactly once to the peripheral
 * created on the first capability query; later queries return that same object.
 */
public final class PeripheralBinding<E> {
	private volatile E events;
	/**
	 * Guarded by this object's lock. events is volatile so that events() can read it without
	 * taking the lock.
	 */
	private boolean bound;

	public PeripheralBinding(E fallback) {
		this.events = Objects.requireNonNull(fallback);
	}

	public E events() {
		return events;
	}

	/**
	 * Resolve the Computer-facing peripheral on first call and cache it, so
	 * later queries return the same object.
	 */
	public synchronized E getOrCreate(Supplier<? extends E> factory) {
		// The factory runs at most once. If it throws or returns null, bound stays false and the
		// next call tries again.
		if (!bound) {
			events = Objects.requireNonNull(factory.get());
			bound = true;
		}

		return events;
	}
}
