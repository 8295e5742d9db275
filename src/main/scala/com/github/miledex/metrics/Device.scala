package com.github.miledex.metrics

/**
 * Several devices may share one name, queried through DeviceRegistry.list(name).
 */
trait Device {
  /**
    * The name of the device (shared among multiple devices)
    */
  def name: String

  /**
   * An unique identifier of the device
   */
  def id: String

  /**
    * Service time in ns. (observed by customer)
    */
  def T: Long

  /**
    * Busy time in ns. (observed by system)
    */
  def B: Long

  /**
    * A number of completed requests.
    */
  def C: Long
}
