package com.evsafen.bus.data.city.taipei;

import com.evsafen.bus.data.city.tainan.JieBusTainanTableDAO;

public class JieBusTaipeiBackupTableDAO {
    /**
     * Minutes, or a negative service code, as display text: the same texts as Tainan's.
     */
    public static String getStatus(int minutes) {
        return JieBusTainanTableDAO.getStatus(minutes);
    }
}
