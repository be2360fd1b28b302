package com.evsafen.bus.data.city.interCity;

/**
 * Settings of this city's requests: the timeout in milliseconds, and the count of failed queries
 * after which the backup source is used straight away.
 */
public class JieBusInterCityDAO {
    public static int timeOut = 10000;
    public static int backupModeCount = 0;

    public static boolean isBackupMode() {
        return backupModeCount >= 3;
    }
}
