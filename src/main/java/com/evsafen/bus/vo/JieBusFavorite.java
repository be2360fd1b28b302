/*
 * Copies the route and stop values it needs when it is built. Later changes to those JieBusRoute
 * or JieBusStop objects do not reach it, and it is Serializable.
 */
package com.evsafen.bus.vo;

import java.io.Serializable;
import java.util.Objects;

/**
 * A stop of a route kept by the user. The same city, route, stop and direction make the same
 * favorite.
 */
public class JieBusFavorite implements Serializable {
    public String routeCity;
    public String routeId;
    public String routeName;
    public String stopId;
    public String stopName;
    public int stopSequence;
    public int stopDirection;
    public String stopStatus = "載入中";

    public JieBusFavorite(JieBusRoute route, JieBusStop stop) {
        routeCity = route.city;
        routeId = route.id;
        routeName = route.name;
        stopId = stop.id;
        stopName = stop.name;
        stopSequence = stop.sequence;
        stopDirection = stop.direction;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof JieBusFavorite)) {
            return false;
        }
        JieBusFavorite favorite = (JieBusFavorite) object;
        // Names, sequence and status take no part in equality, so the same stop still matches
        // after a rename. hashCode uses the same four fields, which keeps hash sets and maps
        // consistent with equals.
        return routeCity.equals(favorite.routeCity) && routeId.equals(favorite.routeId) && stopId.equals(favorite.stopId) && stopDirection == favorite.stopDirection;
    }

    @Override
    public int hashCode() {
        return Objects.hash(routeCity, routeId, stopId, stopDirection);
    }
}
