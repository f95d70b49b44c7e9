package com.api.applications.boxer.data.protocoldesign;

/**
 * This class describes an acquisition direction.
 */
public class Direction extends AcqModeDirection {
  public Direction(AcquisitionProtocol acqProtocol) {
    super(acqProtocol);
  }
}
