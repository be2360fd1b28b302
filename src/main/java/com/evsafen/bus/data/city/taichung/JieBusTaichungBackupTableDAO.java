package com.evsafen.bus.data.city.taichung;

import com.evsafen.bus.data.city.tainan.JieBusTainanTableDAO;

public class JieBusTaichungBackupTableDAO {
    /**
     * Minutes, or a negative service code, as display text: the same texts as Tainan's.
     */
    public static String getStatus(int minutes) {
        return JieBusTainanTableDAO.getStatus(minutes);
    }
}
