package com.aldero.config;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener{

    final DloFillConfigUI activity;

    ConfirmClickListener(DloFillConfigUI activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String diagonalString = activity.diagonalEditText.
                getText().toString();
        // Empty input falls back to the diagonal computed from display metrics.
        if(null == diagonalString||diagonalString.isEmpty()){
            diagonalString = activity.defaultDiagonal;
        }
        activity.submitDiagonal(diagonalString);
        // Unbinds only after submitDiagonal, since that call uses the bound service, and then
        // closes the activity. The cleared connection tells onDestroy not to unbind again.
        activity.activity.unbindService(activity.
                serviceConnection);
        activity.serviceConnection = null;
        activity.finish();
    }
}
