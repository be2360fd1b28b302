package com.evsafen.bus.vo;

import java.io.Serializable;

/**
 * A route passing a stop, with the stop's direction on that route and its status.
 */
public class JieBusPass implements Serializable {
    public JieBusRoute route = null;
    public String stopId = "";
    public int stopDirection = 0;
    public String stopStatus = "";
}
