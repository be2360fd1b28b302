package com.evsafen.bus.data.city.kaohsiung;

/**
 * Settings of this city's requests: the timeout in milliseconds, and the count of failed queries.
 */
public class JieBusKaohsiungDAO {
    public static int timeOut = 10000;
    public static int backupModeCount = 0;
}
