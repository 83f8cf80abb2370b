/*
 * Adapts the dialog-based consent flow in GDPRController to a single boolean callback. Each show
 * method passes the controller a listener that calls back true on the positive button and false on
 * the negative one. A null callback is allowed and simply receives nothing.
 */
package com.dalmevia.kds.gdpr;

import android.app.Activity;

import com.dalmevia.kds.core.base.ICallback;
import com.dalmevia.kds.gdpr.common.GDPRController;
import com.dalmevia.kds.gdpr.common.IGDPRDialogListener;

public class CPSGdprHelper {

    private static CPSGdprHelper _cpsGdpr;
    /**
     * Creates the instance on the first call and returns that same one afterwards. It holds no
     * state, so every caller gets identical behaviour.
     */
    public static CPSGdprHelper getInstance(){
        if(_cpsGdpr == null){
          _cpsGdpr = new CPSGdprHelper();
        }

        return _cpsGdpr;
    }

    public void showGdpr(Activity cxt, final ICallback<Boolean> cb){
        GDPRController.UnityshowGDPRDialog(cxt, new IGDPRDialogListener() {
            @Override
            public void onPositiveClick() {
                if(cb!=null){
                    cb.callback(true);
                }
            }
            @Override
            public void onNegativeClick()  {
                if(cb!=null){
                    cb.callback(false);
                }
            }
        });
    }

    public void showPrivacy(Activity cxt, final ICallback<Boolean> cb){
        GDPRController.UnityShowPrivacyDialog(cxt, new IGDPRDialogListener() {
            @Override
            public void onPositiveClick() {
                if(cb!=null){
                    cb.callback(true);
                }
            }
            @Override
            public void onNegativeClick()  {

                if(cb!=null){
                    cb.callback(false);
                }
            }
        });
    }
}
