// Stands in for the host platform's MessageType: how remote manager calls are delivered.
package com.pb.spectrum.api.remoting;

public enum MessageType {
    PointToPoint
}
