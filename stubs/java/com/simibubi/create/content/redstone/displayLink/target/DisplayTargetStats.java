// Stand-in for Create's DisplayTargetStats (host class, not the real mod): the size of a display target in rows and columns.
package com.simibubi.create.content.redstone.displayLink.target;

/**
 * Create's record also carries the display target; this stub holds only the size.
 */
public record DisplayTargetStats(int maxRows, int maxColumns) {
}
