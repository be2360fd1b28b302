package com.evsafen.bus.content;

/**
 * The intercity routes found, listed and filtered as route search lists them; a row opens the
 * route's table.
 */
public class JieBusQueryInterCityRouteResultListContent extends JieBusSearchRouteListContent {
}
