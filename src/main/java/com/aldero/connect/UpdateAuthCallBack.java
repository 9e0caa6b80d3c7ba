/*
 * Handles the server reply to an auth update. It parses the reply as JSON; when its type is 0, it
 * hex-decodes and decrypts the data field through DataNetLoad and checks that the inner result is
 * 0. It then stores the inner sigH against the current aID through load's permissionObtain.
 */
package com.aldero.connect;

import com.aldero.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateAuthCallBack implements HttpUtils.CallBack {
    UpdateAuthCallBack(DataNetLoad mNetLoad) {
        this.load = mNetLoad;
    }

    final DataNetLoad load;

    @Override
    public void onRequestComplete(String string) {

        // A null or empty reply is ignored.
        if (string != null && !string.isEmpty()) {
            try {
                String sigH;
                Utils.LOG("DataNetLoad.java updateAuth() onRequestComplete() result=" + string);
                JSONObject jsonObjectData;
                JSONObject jsonObject;
                jsonObject = new JSONObject(string);
                int type = jsonObject.getInt("type");
                // Any other type leaves the saved config unchanged.
                if (type == 0) {
                    String data = jsonObject.getString("data");
                    jsonObjectData = new JSONObject
                            (DataNetLoad.decrypt(DataNetLoad.hexStringToBytes(data)));
                    int result = jsonObjectData.getInt("result");
                    // A nonzero inner result stops here, before anything is saved.
                    if (result != 0) {
                        Utils.LOG("DataNetLoad.java updateAuth() nn");
                        return;
                    }
                    sigH = jsonObjectData.getString("sigH");
                    load.permissionObtain.saveCfgFile(load.permissionObtain.getaID(), sigH);
                }
            } catch (JSONException e) {
                Utils.LOG("DataNetLoad.java updateAuth() JSONException jj");
                e.printStackTrace();
            } catch (Exception e) {
                Utils.LOG("DataNetLoad.java updateKey() Exception ee");
                e.printStackTrace();
            }
        }
    }
}
