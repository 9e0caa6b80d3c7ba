/*
 * Click handler that removes the owning service's notice layout from view by setting it to GONE,
 * so the layout no longer takes up space.
 */
package com.aldero.dataprovider;

import android.view.View;

class HideViewClickListener implements View.OnClickListener {

    final OtgService service;

    HideViewClickListener(OtgService service) {
        this.service = service;
    }

    @Override
    public void onClick(View v) {
        this.service.noticeLayout.setVisibility(View.GONE);
    }
}
