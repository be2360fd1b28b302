package com.evsafen.bus.vo;

import java.io.Serializable;

public class JieBusRoute implements Serializable {
    public String city = "";
    public String id = "";
    public String name = "";
    public String desc = "";
    /**
     * A JSON object of link labels and their URLs.
     */
    public String info = "";
    public String departureStopName = "";
    public String destinationStopName = "";
}
