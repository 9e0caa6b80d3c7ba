/*
 * Handles the server reply to a key update. It clears load's keyUpdating flag, then hex-decodes
 * and decrypts the reply's data field. When the inner result is 0, it passes the ver and code
 * values to permissionObtain.updateKey.
 */
package com.aldero.connect;

import com.aldero.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateKeyCallBack implements  HttpUtils.CallBack {

    UpdateKeyCallBack(DataNetLoad mNetLoad) {
        this.load = mNetLoad;
    }

    final DataNetLoad load;

    @Override
    public void onRequestComplete(String string) {
        String vA = null;
        String code = null;
        Utils.LOG("DataNetLoad.java updateKey() onRequestComplete() result=" + string);
        // Cleared before the reply is checked, so an empty or failed reply still ends the update.
        load.keyUpdating = false;
        if (string != null && !string.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(string);
                String data = jsonObject.getString("data");

                JSONObject jsonObjectData = new JSONObject
                        (DataNetLoad.decrypt(DataNetLoad.hexStringToBytes(data)));
                // optInt gives 0 when result is absent, so a missing result counts as success.
                int result = jsonObjectData.optInt("result");
                if (result != 0) {
                    Utils.LOG("DataNetLoad.java updateKey() JSONException bb");
                    return;
                }
                vA = jsonObjectData.optString("ver");

                Utils.LOG("DataNetLoad.java updateKey()" + vA + " va");
                code = jsonObjectData.optString("code");
            } catch (JSONException e) {
                Utils.LOG("DataNetLoad.java updateKey() JSONException aa");
                e.printStackTrace();
            } catch (Exception e) {
                Utils.LOG("DataNetLoad.java updateKey() Exception aa");
                e.printStackTrace();
            }
            // Both stay null unless parsing reached the end; optString gives an empty string, not
            // null, for a missing key.
            if (vA != null && code != null) {
                load.permissionObtain.updateKey(vA, code);
            }
        }
    }
}
