/*
 * Helpers on closed Long intervals: union returns the spanning bounds, and intersect tests for
 * overlap.
 */
package com.github.miledex.metrics.impl

private[impl] object Interval {
  /**
   * Disjoint inputs still give one span that covers the gap: (0,2) and (5,9) give (0,9).
   */
  def union(a1: Long, b1: Long, a2: Long, b2: Long): (Long, Long) =
    (Math.min(a1, a2), Math.max(b1, b2))

  def intersect(a1: Long, b1: Long, a2: Long, b2: Long): Boolean =
    (a2 >= a1 && a2 <= b1) || (b2 >= a1 && b2 <= b1) || (a2 <= a1 && b2 >= b1)
}
