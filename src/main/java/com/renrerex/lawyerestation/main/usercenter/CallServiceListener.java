/*
 * Listener for a dialog button that asks AppConfig to dial the service number. It uses the holding
 * fragment's activity as it is at click time.
 */
package com.renrerex.lawyerestation.main.usercenter;

import android.content.DialogInterface;

import com.renrerex.lawyerestation.util.AppConfig;

class CallServiceListener implements DialogInterface.OnClickListener {

    final UserCenterFragment fragment;

    CallServiceListener(UserCenterFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppConfig.callPhone(fragment.getActivity(),"4000000000");
    }
}
