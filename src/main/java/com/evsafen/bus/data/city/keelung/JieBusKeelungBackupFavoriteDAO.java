/*
 * Gets favorite status for Keelung by passing the favorite list and callback straight to the TDX
 * favorite DAO under the "Keelung" key.
 */
package com.evsafen.bus.data.city.keelung;

import com.evsafen.bus.data.city.tdx.JieBusTDXFavoriteDAO;
import com.evsafen.bus.vo.JieBusFavorite;
import com.evsafen.ui.handler.JieResponse;

import java.util.ArrayList;

public class JieBusKeelungBackupFavoriteDAO {

    public static void getFavoriteStatus(ArrayList<JieBusFavorite> favoriteList, final JieResponse response) {
        JieBusTDXFavoriteDAO.getFavoriteStatus("Keelung", favoriteList, response);
    }
}
