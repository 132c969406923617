/*
 * Gathers read-only runtime information: the MAC addresses wrapped in JSON under tablecontent, the
 * application name joined with its version, and the build number. store does nothing.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.stable.Consts;

import java.io.IOException;

public class JREInforDataModel extends ServerDataModel{

    protected void loadData(PlatFormData formData) throws JSONException {
        try {
            JSONObject j = new JSONObject();
            j.put("tablecontent", BaseUtils.getMacAddresses());
            formData.put("ALLMACAddress", j);
            String version = Consts.APP_NAME + Consts.VERSION;
            formData.put("JARVersion", version);
            formData.put("JARCreateTime", BaseUtils.readBuildNO());
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e.getCause());
        }

    }

    protected void store(PlatFormData formData) throws Exception {

    }
}
