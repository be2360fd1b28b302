package com.evsafen.bus.content;

/**
 * The stop's name over the route category shown.
 */
public class JieBusPassHeaderContent extends JieBusPassCategoryHeaderContent {
    public String passCategory = "";

    @Override
    protected String getDesc() {
        return passCategory.equals("") ? "全部路線" : passCategory + " 路線";
    }
}
