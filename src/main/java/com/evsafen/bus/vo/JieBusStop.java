/*
 * One stop on one route and direction. It holds the position and sequence, and the status and
 * plate that status refreshes write.
 */
package com.evsafen.bus.vo;

import java.io.Serializable;

public class JieBusStop implements Serializable {
    public String city = "";
    public String id = "";
    public String name = "";
    public double lat = 0;
    public double lng = 0;
    public String status = "";
    public String plateNumber = "";
    public int sequence = 0;
    public String routeId = "";
    /**
     * 0 outbound, 1 return.
     */
    public int direction = 0;
}
