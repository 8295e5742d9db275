/*
 * Covariant marker for stream events, so a ControlEvent of a subtype fits wherever one of its
 * supertype is expected.
 */
package com.github.miledex.metrics.impl

trait ControlEvent[+T]
