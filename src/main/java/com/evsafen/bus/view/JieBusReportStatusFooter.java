/*
 * Status footer with an info icon and a prompt. It is added through the one-argument
 * JieUIStatusFooter constructor, and its click goes to EvsaFenTools.openReport.
 */
package com.evsafen.bus.view;

import android.app.Activity;
import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.view.JieUIStatusFooter;

/**
 * A footer that opens the error report when clicked.
 */
public class JieBusReportStatusFooter extends JieUIStatusFooter {

    public JieBusReportStatusFooter(Activity activity) {
        super(activity);
        iconImageView.setImageResource(R.drawable.ic_info);
        titleTextView.setText("資料有誤？");
        valueTextView.setText("按此回報錯誤");
        statusFooterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EvsaFenTools.openReport();
            }
        });
    }
}
