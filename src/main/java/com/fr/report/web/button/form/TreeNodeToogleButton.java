/*
 * Tree-node toggle button that carries one extra "afterinit" listener built in the constructor.
 * Its script copies the value of the $$son_range_indexlist_container parameter, defined by the
 * formula =$$son_range_indexlist, into this.options.sonarray and then calls _node_init. The
 * relative index list is read and replaced through that parameter's value. The listener is exposed
 * at index 0 of the listener sequence and is appended after the parent's listeners when rendering.
 * initExpanded reaches JSON and XML only when true.
 */
package com.fr.report.web.button.form;

import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.cache.list.IntList;
import com.fr.form.base.Listener;
import com.fr.form.event.DefaultListener;
import com.fr.form.ui.Button;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ParameterProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * 树节点展开按钮。
 */
public class TreeNodeToogleButton extends Button {

	/**
	 * 初始时是否展开
	 */
	private boolean initExpanded=false;

	/**
	 * 当点击的时候需要折叠的index列表
	 */
	private Listener default_listener;

	/**
	 * 默认的构造函数
	 */
	public TreeNodeToogleButton() {
		// The script refers to the parameter by name, and the single parameter created next is the
		// element 0 that getRelativeIndexList and setRelativeIndexList inspect.
		JavaScriptImpl js=new JavaScriptImpl(
				"this.options.sonarray = $$son_range_indexlist_container;this._node_init();");
		js.setParameters(new Parameter[]{new Parameter("$$son_range_indexlist_container",new Formula("=$$son_range_indexlist"))});
		this.default_listener=new DefaultListener("afterinit",js);
	}

	public boolean isInitExpanded() {
		return initExpanded;
	}

	public void setInitExpanded(boolean initExpanded) {
		this.initExpanded = initExpanded;
	}
	
	public String getXType(){
		return "treenode";
	}

	/**
	 * 可能返回null
	 * 
	 * @return
	 */
	public IntList getRelativeIndexList(){
		// Returns null when the action has no parameters, or when the value (or a Formula value's
		// result) is not an IntList.
		ParameterProvider[] pps=this.default_listener.getAction().getParameters();
		if(pps.length>0){
			Object o=pps[0].getValue();
			if(o instanceof Formula){
				o=((Formula)o).getResult();
			}
			if(o instanceof IntList){
				return (IntList)o;
			}
		}
		return null;
	}

	public void setRelativeIndexList(IntList list) {
		// The new list is stored only when the current value already resolves to an IntList;
		// otherwise the call changes nothing. When it succeeds, a Formula value is replaced by the
		// plain list.
		ParameterProvider[] pps=this.default_listener.getAction().getParameters();
		if(pps.length>0){
			Object o=pps[0].getValue();
			if(o instanceof Formula){
				o=((Formula)o).getResult();
			}
			if(o instanceof IntList){
				pps[0].setValue(list);
			}
		}
	}

	/**
	 * Index 0 is always the built-in listener and the parent's listeners shift up by one, e.g.
	 * getListener(2) returns the parent's listener 1; getListenerSize adds one to match.
	 */
	public Listener getListener(int i) {
		if (i == 0) {
			return this.default_listener;
		} else {
			return super.getListener(i - 1);
		}
	}

	public int getListenerSize() {
		return super.getListenerSize() + 1;
	}
	
	public Listener[] createListeners(Repository ui) {
		return ArrayUtils.addAll(super.createListeners(ui),new Listener[] {
			      this.default_listener
		});
	}
	
	public JSONObject createJSONConfig(Repository ui,Calculator cal) throws JSONException {
		JSONObject json=super.createJSONConfig(ui,cal);
		// A collapsed node adds no "expand" key at all, so the key is absent rather than false.
		if(this.initExpanded){
			json.put("expand", isInitExpanded());
		}
		return json;
	}

	public void readXML(XMLableReader reader) {
		super.readXML(reader);

		if (reader.isChildNode()) {
			String tagName = reader.getTagName();

			if (tagName.equals("InitExpanded")) {
				String tmpInitExpanded = reader.getElementValue();
				if (tmpInitExpanded != null) {
					// Any text other than "true" (ignoring case) parses to false.
					this.setInitExpanded(new Boolean(tmpInitExpanded)
							.booleanValue());
				}
			} 
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		super.writeXML(writer);

		if (isInitExpanded()) {
			writer.startTAG("InitExpanded").textNode(String.valueOf(isInitExpanded())).end();
		}
	}
  
	public boolean equals(Object o) {
		if (o == null || !(o instanceof TreeNodeToogleButton)) {
			return false;
		}

		TreeNodeToogleButton node = (TreeNodeToogleButton) o;
		return super.equals(o) && this.initExpanded == node.initExpanded;
	}

	public Object clone() throws CloneNotSupportedException {
		TreeNodeToogleButton rb=(TreeNodeToogleButton)super.clone();
		// The listener is cloned separately so the copy gets its own listener object instead of
		// sharing this button's.
		rb.default_listener=(Listener) this.default_listener.clone();
		return rb;
	}

	/**
	 * 结点的相对列表的常量字符串引用
	 */
	private static final String SON_RANGE_INDEXLIST="$$son_range_indexlist_container";
	
}
