/*
 * A serializable named point that holds a latitude and longitude, all three set together by the
 * constructor.
 */
package com.evsafen.ui.vo;

import java.io.Serializable;

public class JieLocation implements Serializable {
    public String name = "";
    public double lat = 0;
    public double lng = 0;

    public JieLocation(String name, double lat, double lng) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
    }
}
