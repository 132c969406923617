/*
 * Decodes the registration bytes from FRCoreContext into a JSON object and publishes the license
 * details for display; store writes nothing back.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.FRCoreContext;
import com.fr.general.DateUtils;
import com.fr.general.Inter;
import com.fr.general.VT4FR;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Date;

public class RegInforDataModel extends ServerDataModel {
	/**
	* 注册信息
	* @param data
	* @throws JSONException
	 */
	protected void loadData(PlatFormData data) throws JSONException {
		JSONObject object = new JSONObject();
		byte[] p = FRCoreContext.getBytes();
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Any decoding or parsing failure is swallowed and leaves the empty object, which then
		// takes the unregistered branch.
		try {
			FRCoreContext.decode(p, out);
			object = new JSONObject(new String(out.toByteArray(), "UTF-8"));
		} catch (Exception e) {
		}
		
		// A DEADLINE key marks a registered license. The other fields fall back to the localized
		// "DataFunction-None" text, or to a fixed label, when their keys are absent.
		if (object.has("DEADLINE")) {
			data.put("Registered", Inter.getLocText("Yes"));
			data.put("LicVersion", object.has("VERSION")
					? object.get("VERSION")
					: Inter.getLocText("DataFunction-None"));
			data.put("Concurrency", object.get("CONCURRENCY"));
			data.put("MACAddress", !object.has("MACADDRESS")
					? "Mac Address Bindless"
					: object.has("MACADDRESS") ? object.getString("MACADDRESS") : "Temporary License");
			data.put("LockSerial", object.has("SERIALNUMBER")
					? object.get("SERIALNUMBER")
					: Inter.getLocText("DataFunction-None"));
			Date dead = new Date(object.getLong("DEADLINE"));
			// Formal registration depends on DateUtils.subtractDate with the unit "d". A result of
			// 30 is under 365, so the deadline itself is shown and FormalRegistered is "false"; a
			// result of 400 shows the localized "Yes".
			if (DateUtils.subtractDate(dead, new Date(), "d") < 365L) {
				data.put("OverdueDate", dead);
				data.put("FormalRegistered", "false");
			} else {
				data.put("FormalRegistered", Inter.getLocText("Yes"));
				data.put("OverdueDate", Inter.getLocText("DataFunction-None"));
			}
			data.put("edition", VT4FR.getEditionByFunc());
		} else {
			data.put("Registered", Inter.getLocText("No"));
			data.put("LicVersion", Inter.getLocText("DataFunction-None"));
			data.put("FormalRegistered", Inter.getLocText("No"));
			data.put("OverdueDate", Inter.getLocText("DataFunction-None"));
			data.put("MACAddress", Inter.getLocText("DataFunction-None"));
			data.put("LockSerial", Inter.getLocText("DataFunction-None"));
			// Without a license, the concurrency is shown as 5.
			data.put("Concurrency", "5");
			data.put("edition", Inter.getLocText("DataFunction-None"));
		}
	}
	
	@Override
	protected void store(PlatFormData data) throws Exception {
		// 模版没有输入端无需存储
		
	}

}
