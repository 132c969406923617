/*
 * Lists the distinct values of one dimension across one or more table widget configurations and
 * returns them as JSON. Each config entry is parsed into a TableWidget. Its first dimension gets
 * the sort type and date grouping taken from the request. The cube index loader then builds a
 * group node for it. The per-config nodes are merged, and each child of the merged node becomes an
 * entry with display text, pinyin initials and a value. A missing design session ends the request
 * with no output, and a privilege exception writes the plain text no_privilege instead of JSON.
 */
package com.fr.bi.web.services.dezi;

import com.fr.bi.cube.engine.calculator.key.TargetGettingKey;
import com.fr.bi.cube.engine.exception.NoneAccessablePrivilegeException;
import com.fr.bi.cube.engine.index.base.DateKey;
import com.fr.bi.cube.engine.index.loader.CubeIndexLoader;
import com.fr.bi.cube.engine.io.CubeUtils;
import com.fr.bi.cube.engine.result.Node;
import com.fr.bi.design.session.BIDesignSessionIDInfo;
import com.fr.bi.report.data.dimension.BIDateDimension;
import com.fr.bi.report.data.dimension.BIDimension;
import com.fr.bi.report.data.dimension.BINumberDimension;
import com.fr.bi.report.data.dimension.BITimeDeltraDimension;
import com.fr.bi.report.widget.TableWidget;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.pinyin.PinYinUtils;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.utils.WebUtils;

import java.io.PrintWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BIGetDimensionFieldValueAction extends AbstractBIDeziAction {

	@Override
	public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
		BIDesignSessionIDInfo se = (BIDesignSessionIDInfo)SessionDealWith.getSessionIDInfor(sessionID);
		if (se == null) {
			return;
		}
		JSONArray ja = new JSONArray();
		String config = WebUtils.getHTTPRequestParameter(req, "config");
		String type = WebUtils.getHTTPRequestParameter(req, "type");
		String rank = WebUtils.getHTTPRequestParameter(req, "rank");
		// The type parameter drives both the grouping switch and the formatting of the text and
		// value. A missing rank becomes sort type 0 on every dimension.
		int gro = Integer.parseInt(type);
		int ran = rank == null ? 0 : Integer.parseInt(rank);
		JSONArray jArray = new JSONArray(config);
		Node[] node = new Node[jArray.length()];
		TargetGettingKey[] tKey = new TargetGettingKey[jArray.length()];
		// Declared outside the loop, so after the loop it holds the last config's dimension, and
		// that one formats the text of every merged value.
		BIDimension dimension = null;
		try {
			for(int i = 0 ;i < jArray.length(); i++) {
				TableWidget temp = new TableWidget();
				temp.parseJSON(jArray.getJSONObject(i), ServiceUtils.getCurrentUserID(req));
				dimension = temp.getDimensions()[0];
				dimension.setSortType(ran);
				// For types 1 to 3, number and time-delta dimensions get a null group, while date
				// dimensions get a group equal to the type. For example, type 2 on a date
				// dimension sets group 2. Any other type leaves the group as parsed.
				switch (gro) {
				case 1:
					if (dimension instanceof BINumberDimension || dimension instanceof BITimeDeltraDimension) {
						dimension.setGroup(null);
					} else if (dimension instanceof BIDateDimension){
						dimension.setGroup(new Integer(1));
					}
					break;
				case 2:
					if (dimension instanceof BINumberDimension || dimension instanceof BITimeDeltraDimension) {
						dimension.setGroup(null);
					} else if (dimension instanceof BIDateDimension){
						dimension.setGroup(new Integer(2));
					}
					break;
				case 3:
					if (dimension instanceof BINumberDimension || dimension instanceof BITimeDeltraDimension) {
						dimension.setGroup(null);
					} else if (dimension instanceof BIDateDimension){
						dimension.setGroup(new Integer(3));
					}
					break;
				default:
					break;
				}
				// The same single dimension fills both dimension arrays and is passed with the
				// widget's targets. The loop below reads the children of the returned node as the
				// dimension's values.
				Node n = CubeIndexLoader.getInstance().loadGroup(
						new BIDimension[] { dimension }, new BIDimension[] { dimension },
						temp.getTargets(), -1, new HashMap<>(), false, null, sessionID);
				
				// The full node is used only when the session shows all values; otherwise the node
				// from createTempShowNode is used.
				Node nt = se.isShowAllValue() ? n : n.createTempShowNode();
				// Since && binds tighter than ||, this matches a number dimension or a time-delta
				// dimension whose group is null. For types 1 to 3 that is every such dimension,
				// because the switch nulled their groups. These nodes are converted with
				// createNumberToDateKeyValue using the request type.
				if (dimension instanceof BINumberDimension && ((BINumberDimension)dimension).getGroup() == null
						|| dimension instanceof BITimeDeltraDimension && ((BITimeDeltraDimension)dimension).getGroup() == null) {
					nt = nt.createNumberToDateKeyValue(gro);
				}
				node[i] = nt;
			}
			// tKey is sized to the number of configs, so it lines up with the node array passed to
			// mergeNodes.
			Node n = CubeUtils.mergeNodes(node, tKey);
			for(int i = 0, len = n.getChildLength(); i < len; i++) {
				Object data = n.getChild(i).getData();
				String text = dimension.toString(data, gro);
				String py = PinYinUtils.pinyinFirstLetters(text);
				// The text comes from the last parsed dimension and py from PinYinUtils; the value
				// goes through getValue, so for date keys it can differ from the text.
				ja.put(new JSONObject().put("text", text).put("py", py).put("value", this.getValue(data, gro)));
			}
			WebUtils.printAsJSON(res, ja);
		} catch (NoneAccessablePrivilegeException e) {
			PrintWriter pw = WebUtils.createPrintWriter(res);
			pw.write("no_privilege");
			pw.flush();
			pw.close();
		}
	}
	
	/**
	 * Non-DateKey data is returned unchanged. For a DateKey, types 1, 2 and 3 return the string of
	 * get(0), get(1) and get(2); for example, type 3 yields String.valueOf(get(2)). Any other type
	 * returns the DateKey object itself.
	 */
	private Object getValue(Object value, int gro) {
		if (!(value instanceof DateKey)) {
			return value;
		}
		switch (gro) {
		case 1:
			return String.valueOf(((DateKey)value).get(0));
		case 2:
			return String.valueOf(((DateKey)value).get(1));
		case 3:
			return String.valueOf(((DateKey)value).get(2));
		default:
			break;
		}
		return value;
	}

	@Override
	public String getCMD() {
		return "get_dimension_field_value";
	}

}
