/*
 * Picks one level out of the values of a tree selection, given as an FArray, a JSONArray or text.
 * run parses the optional level, string flag and separator, and isComboxTree decides how the input
 * is read. treeValue2String and stringToArray turn the input into one row of level values per
 * node, and getLeafValue reduces each row to one string. Multi-node input returns one value per
 * node as an FArray or joined text; other input returns a single value.
 */
package com.fr.function;

import com.fr.base.FRContext;
import com.fr.general.ComparatorUtils;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.script.AbstractFunction;
import com.fr.stable.Primitive;
import com.fr.stable.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TREELAYER extends AbstractFunction {
	public Object run(Object[] vls) {
		if (vls.length < 1) {
			return Primitive.NULL;
		}

		if (ComparatorUtils.equals(vls[0], "") || vls[0] == null) {
			return Primitive.NULL;
		}
		int layer = -1;
		
		boolean isStr = false;
		String separator = ",";
		
		// The second argument is a 1-based level stored 0-based; if it is not a number but "true",
		// n steps back so the same argument is read again as the string flag and the separator
		// moves to the third place. For example (t, 2, true, ";") gives layer 1, isStr true and
		// separator ";", while (t, true, "|") gives layer -1 and separator "|".
		if (vls.length > 1) {
			int n = 1;
			if(vls[n] instanceof Number){
				layer = ((Number) vls[n]).intValue() - 1;
			}else {
				try{
					layer = Integer.parseInt(vls[n].toString()) - 1;
				}catch (Exception ex) {
					if(vls[n].toString().equalsIgnoreCase("true")){
						isStr = true;
						n --;
					}
				}
			}
			
			if (vls.length > ++ n) {
				if(vls[n].toString().equalsIgnoreCase("true")){
					isStr = true;
				}
			}
			
			if (isStr && vls.length > ++ n) {
				separator = vls[n].toString();
			}
			
		} 
		
		boolean isComboxTree = isComboxTree(vls[0]);
		String[] values = getLeafValue(treeValue2String(vls[0]), layer, isComboxTree);
		
		if(isComboxTree){
			
			if(isStr){
		    	return StringUtils.join(separator, values);
		    }
			
			return new FArray(values);
		}
		// For a non-combo tree, an explicit level within range gives a value. Without a
		// level, the deepest level is returned.
		if (layer > -1 && layer <= values.length - 1) {
			return values[layer];
		} else if (layer == -1 && values.length > 0) {
			return values[values.length - 1];
		} else {
			return Primitive.NULL;
		}
	}
	
	/**
	 * Input counts as multi-node when it is an array whose first element is itself a JSONArray, or
	 * text that contains ";" or is wrapped in brackets; an exception while inspecting it means
	 * false.
	 */
	private boolean isComboxTree(Object treeValue) {
		try{
			return treeValue instanceof FArray && ((FArray)treeValue).length() > 0 && ((FArray)treeValue).elementAt(0) instanceof JSONArray 
					|| treeValue instanceof JSONArray && ((JSONArray)treeValue).length() > 0 && ((JSONArray)treeValue).get(0) instanceof JSONArray
					|| treeValue instanceof String && ((String)treeValue).indexOf(";") != -1
					|| treeValue instanceof String && ((String)treeValue).startsWith("[") && ((String)treeValue).endsWith("]");
		}catch(Exception e){
			return false;
		}
	}
	
	private String[] array2String(JSONArray jsonArray){
		String[] strArray = new String[jsonArray.length()];
		for(int k = 0; k < jsonArray.length(); k ++){
			try {
				strArray[k] = jsonArray.getString(k);
			} catch (JSONException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				// An entry that cannot be read as a string becomes "" so the row keeps its length
				// and positions.
				strArray[k] = "";
			}
		}
		
		return strArray;
	}
	
	private String[][] treeValue2String(Object obj){
		if (obj instanceof FArray && ((FArray)obj).length() > 0){
			String[][] value = new String[((FArray)obj).length()][];
			for(int i = 0; i < value.length; i ++){
				if(((FArray)obj).elementAt(i) instanceof JSONArray){
					value[i] = array2String((JSONArray)((FArray)obj).elementAt(i));
				}else {
					value[i] = new String[]{((FArray)obj).elementAt(i).toString()};
				}
			}
			return value;
		}else if(obj instanceof JSONArray && ((JSONArray)obj).length() > 0){
			String[][] value = new String[((JSONArray)obj).length()][];
			for(int i = 0; i < value.length; i ++){
				try {
					if(((JSONArray)obj).get(i) instanceof JSONArray){
						value[i] = array2String((JSONArray)((JSONArray)obj).get(i));
					}else {
						value[i] = new String[]{((JSONArray)obj).get(i).toString()};
					}
				} catch (JSONException e) {
					;
				}
			}
			return value;
		}else if(obj instanceof String){
			return stringToArray((String)obj);
		}
		
		// Anything else, including an empty array, becomes a single empty row, which getLeafValue
		// turns into one "" value.
		return new String[][]{new String[]{}};
	}
	
	private String[][] stringToArray(String str){
		
		// Double quotes are stripped first; "[[a,b],[c,d]]" then splits on "],[" into rows [a,b]
		// and [c,d], "[a,b]" gives the one row [a,b], and unbracketed text splits rows on ";" and
		// levels on ",", so "x,y;x,z" gives [x,y] and [x,z].
		if(str.startsWith("[") && str.endsWith("]")){
			str = str.replaceAll("\"", "");
			
			if(str.startsWith("[[") && str.endsWith("]]")){
				String[] strs = str.substring(2, str.length() - 2).split("],\\[");
				String[][] values = new String[strs.length][];
				for(int i = 0; i < values.length; i ++){
					values[i] = strs[i].split(",");
				}
				return values;
			}else {
				String[][] values = new String[1][];
				values[0] = str.substring(1, str.length() - 1).split(",");
				return values;
			}
		}
		
		String[] strs = str.split(";");
		String[][] values = new String[strs.length][];
		for(int i = 0; i < values.length; i ++){
			values[i] = strs[i].split(",");
		}
		return values;
	}
	
	/**
	 * n层str是否重复
	 */
	private boolean isRepeat(int n, String[] str, String[][] strs, List ary){
		
		if(n == 0 || str[n] != null){
			return false;
		}
		
		return false;
	}

	private String[] getLeafValue(String[][] totalstr, int layerLength, boolean isComboxTree) {
		List str = new ArrayList();
		List leafvalue = new ArrayList();
		for (int i = 0; i < totalstr.length; i++) {
			String[] temp = totalstr[i];
			if (temp.length == 0) {
				leafvalue.add("");
			} else {
				// 未指定层级时取当前节点的最底层
				int layer = layerLength;
				// Without a level, each row uses its own last index, so rows of different depths
				// each give their deepest value; in multi-node mode a row shorter than the
				// requested level adds nothing, so the result can hold fewer entries than rows.
				if(layerLength < 0 && temp.length > 0){
					layer = temp.length - 1;
				}
				if(isComboxTree){
					if(layer < temp.length){
						leafvalue.add(temp[layer]);
					}
				}else{
					leafvalue.add(temp[0]);
				}
			}
		}
		return (String[]) leafvalue.toArray(new String[leafvalue.size()]);
	}

	public String getEN() {
		return "";
	}
	
	public String getCN() {
		return "treelayer(TreeObject, Int, Boolean, String)：\n" +
		        "返回tree对象第n层的值，并且可以设置返回值类型及分隔符。\n" +
				"TreeObject：tree对象，如$tree。\n" + 
				"Int：想要获得层级的数值，最上层为1，第二层为2，依此类推,若无则返回最底层\n。"+
				"Boolean：返回值类型为字符串还是数组，默认false，返回数组；为true时返回字符串。\n"+
				"String：当Boolean为true返回字符串时的分隔符，以双引号表示，默认为逗号\",\"，如\";\"。\n" + 
				"示例：\n" + 
				"假设$tree勾选的值为中国-江苏-南京,中国-浙江-杭州，则"+
				"treelayer($tree, true, ”\\’,\\’”)：返回”’,’”分割的所选中节点字符串”南京’,’杭州”"+
				"treelayer($tree, 2)：以数组形式返回第二层[“江苏”,”浙江”]。"+
				"treelayer($tree, 2, true, ”\\’,\\’”)：返回”’,’”分割的字符串江苏’,’浙江。";
	}
}
