/*
 * One route's stop lists, go for direction 0 and back for any other direction, plus the last fill
 * time.
 */
package com.evsafen.bus.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class JieBusTable implements Serializable {
    public JieBusRoute route = null;
    public ArrayList<JieBusStop> goStopList = new ArrayList<>();
    public ArrayList<JieBusStop> backStopList = new ArrayList<>();
    public String updateTime = "";
}
