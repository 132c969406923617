/*
 * Builds the parameter form for a process template and binds process data to it. createForm reads
 * the template at tplPath from the current env. It then registers one MultiFieldTableData per
 * multi-field parameter of that template, under the parameter's field name. Each of these is
 * filtered on FR_SYSTEM_ID using the engine id taken from the parameter map.
 */
package com.fr.process.engine;

import com.fr.base.FRContext;
import com.fr.base.MultiFieldParameter;
import com.fr.data.impl.MultiFieldTableData;
import com.fr.form.main.Form;
import com.fr.form.main.FormIO;
import com.fr.general.FRLogManager;
import com.fr.process.pdl.Process4DesignerUtils;
import com.fr.web.weblet.ParameterFormlet;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ProcessFormlet extends ParameterFormlet{

	/**
	 * construct method
	 *
	 * @param tplPath
	 */
	public ProcessFormlet(String tplPath) {
		super(tplPath);
	}

	public ProcessFormlet(String tplPath, Map parameterMap) {
		super(tplPath, parameterMap);
	}

	/**
	 * 读取模板并为每个多字段参数绑定流程数据
	 *
	 * @param req
	 * @return 表单
	 * @throws Exception
	 */
	protected com.fr.form.main.Form createForm(HttpServletRequest req)
			throws Exception {
		Form form = new Form();
		try {
			FRLogManager.declareResourceReadStart(tplPath);
			try {
				form = FormIO.readForm(FRContext.getCurrentEnv(), tplPath);
				MultiFieldParameter[] fps = Process4DesignerUtils.getAllMultiFieldParas(tplPath);
				// The parameter map must hold FR_SYSTEM_ID as a Number; a missing key or another
				// type throws here, and the catches below wrap that exception.
				int engineID = ((Number)this.parameterMap.get("FR_SYSTEM_ID")).intValue();
				for (int i = 0, count = fps.length; i < count; i++) {
					form.putTableData(fps[i].getFieldName(), new MultiFieldTableData(fps[i], "FR_SYSTEM_ID", engineID));
				}
			} catch (Exception se) {
				throw FRLogManager.createLogPackedException(se);
			} finally {
				// Runs on success and on failure alike, so every declared read start gets its
				// matching end.
				FRLogManager.declareResourceReadEnd();
			}
		} catch (Exception se) {
			throw new Exception(se.getMessage(), se);
		}
		return form;
	}

}
