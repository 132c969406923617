/*
 * Holds one process definition: its tasks and their transitions, its business parameters and the
 * process system it belongs to. Only id and name are mapped to a database table; the full
 * definition moves as XML through readXML/writeXML and as designer JSON through
 * parseJSON/createJSON. Deployment, update and removal keep three stores in step: the database
 * row, ProcessDefineCache and the SystemCache entry for its system. The system is resolved lazily
 * into a transient field, which parseJSON, updateProperties and resetSystem clear.
 */
package com.fr.process.pdl.processdefine;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.DAOUtils;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.dao.DaoAccess;
import com.fr.fs.dao.DaoObject;
import com.fr.general.ComparatorUtils;
import com.fr.general.Inter;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.process.engine.processexecutor.ProcessDefineCache;
import com.fr.process.engine.processexecutor.ProcessExecutor;
import com.fr.process.engine.processexecutor.SystemCache;
import com.fr.process.engine.processservice.EmbProcessParameters;
import com.fr.process.pdl.XMLJson;
import com.fr.process.pdl.io.ProcessIOUtils;
import com.fr.process.pdl.json.JSONUtils;
import com.fr.process.pdl.task.AutoTask;
import com.fr.process.pdl.task.FormTask;
import com.fr.process.pdl.task.Task;
import com.fr.process.pdl.transition.TransitionImpl;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 流程定义: 任务与跳转, 流程参数, 所属的流程系统. 库里只记id与名字, 定义本身存在流程文件中(ProcessIOUtils).
 */
public class ProcessOB extends DaoObject implements XMLJson {
	public static final String XML_TAG = "ProcessOB";

	private static DaoAccess daoAccess = null;
	private static ObjectTableMapper tableMapper = null;

	private String name;
	private String shareProcessName;
	/**
	 * Insertion-ordered, so getStart's fallback and getFirstTaskWithoutStart depend on the order
	 * in which tasks were added or parsed.
	 */
	private Set tasks = new LinkedHashSet();
	private List parameters = new ArrayList();
	/**
	 * Excluded from Java serialization; getSystem rebuilds it on demand.
	 */
	private transient SystemOfProcesses system;

	public ProcessOB() {
	}

	public ProcessOB(long id) {
		setId(id);
	}

	public static DaoAccess getDaoAccess() {
		if (daoAccess == null) {
			daoAccess = new DaoAccess(ProcessOB.class);
		}
		return daoAccess;
	}

	public static ObjectTableMapper getObjectTableMapper() {
		if (tableMapper == null) {
			// The table is FR_T_ plus the bare class name, with id as a BIGINT key column and name
			// as VARCHAR(255).
			tableMapper = new ObjectTableMapper(ProcessOB.class,
					new Table("FR_T_" + DAOUtils.getClassNameWithOutPath(ProcessOB.class)),
					new FieldColumnMapper[]{
							new PrimaryKeyFCMapper("id", Types.BIGINT, new ColumnSize(20), false, true),
							new CommonFieldColumnMapper("name", Types.VARCHAR, new ColumnSize(255), true)
					});
		}
		return tableMapper;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 与之共用流程系统的流程名, 为空时流程自成系统.
	 */
	public String getShareProcessName() {
		return shareProcessName;
	}

	public void setShareProcessName(String shareProcessName) {
		this.shareProcessName = shareProcessName;
	}

	public void addTask(Task task) {
		tasks.add(task);
	}

	public Task getTask(String taskName) {
		Iterator it = tasks.iterator();
		while (it.hasNext()) {
			Task task = (Task) it.next();
			if (ComparatorUtils.equals(task.getName(), taskName)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * 开始任务: 名为"开始"(Inter "Start")的任务, 没有时为第一个AutoTask.
	 */
	public Task getStart() {
		// The start task is matched by its localized name, so the name looked up follows the
		// current locale. Only when no task has that name does an AutoTask stand in.
		Task start = getTask(Inter.getLocText("Start"));
		if (start != null) {
			return start;
		}
		Iterator it = tasks.iterator();
		while (it.hasNext()) {
			Task task = (Task) it.next();
			// Exact class comparison, so subclasses of AutoTask are not picked as the start.
			if (task.getClass() == AutoTask.class) {
				return task;
			}
		}
		return null;
	}

	/**
	 * 开始任务的第一个出口跳转到达的任务.
	 */
	public Task getFirstTaskWithoutStart() {
		Task start = getStart();
		if (start == null || start.getOutTransitions().isEmpty()) {
			return null;
		}
		// Only the first out-transition in the start task's order is followed; the result is null
		// when its target name matches no task.
		return getTask(((TransitionImpl) start.getOutTransitions().iterator().next()).getToTaskName());
	}

	/**
	 * 以用户userID为发起人启动一个流程实例.
	 */
	public ProcessExecutor startInstance(long userID) throws Exception {
		ProcessExecutor executor = new ProcessExecutor(name);
		executor.userStart(userID);
		return executor;
	}

	public int getParametersLength() {
		return parameters.size();
	}

	public Parameter getParameter(int i) {
		return (Parameter) parameters.get(i);
	}

	public void addParameter(Parameter parameter) {
		parameters.add(parameter);
	}

	/**
	 * 引擎给流程表单的参数(当前用户, 执行器id等), 不属于业务参数.
	 */
	public Set getUserParameterNames() {
		// A new set is built on every call, so changes by the caller do not affect later results.
		return new HashSet(Arrays.asList(new String[]{
				EmbProcessParameters.CURRENTUSER, EmbProcessParameters.PROCESSEXECUTORID,
				EmbProcessParameters.TASKNAME, EmbProcessParameters.NEXTTASK, "FR_SYSTEM_ID"}));
	}

	public List getAllParaNames() {
		List names = new ArrayList();
		for (int i = 0; i < parameters.size(); i++) {
			names.add(getParameter(i).getName());
		}
		return names;
	}

	/**
	 * 多字段参数, 其字段名以流程名为前缀.
	 */
	public List getAllMultiFieldPara() {
		List list = new ArrayList();
		for (int i = 0; i < parameters.size(); i++) {
			if (parameters.get(i) instanceof MultiFieldParameter) {
				MultiFieldParameter mp = (MultiFieldParameter) parameters.get(i);
				// Stamps each multi-field parameter with this process's name as a side effect
				// before returning it.
				mp.setProcessName(name);
				list.add(mp);
			}
		}
		return list;
	}

	/**
	 * 表单任务的报表; 子流程的报表属于子流程自己的定义.
	 */
	private static String reportNameOf(Task task) {
		// Only a FormTask carries a report; every other task gives null.
		return task instanceof FormTask ? ((FormTask) task).getReportName() : null;
	}

	/**
	 * 流程中是否有任务使用该报表.
	 */
	public boolean hasBook(String bookName) {
		Iterator it = tasks.iterator();
		while (it.hasNext()) {
			if (ComparatorUtils.equals(bookName, reportNameOf((Task) it.next()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 使用该报表的任务的出口跳转名.
	 */
	public Set getTransitionNames(String bookName) {
		// Names from all tasks using the report are merged into one set, so equal names from
		// different tasks collapse into one.
		Set names = new HashSet();
		Iterator it = tasks.iterator();
		while (it.hasNext()) {
			Task task = (Task) it.next();
			if (ComparatorUtils.equals(bookName, reportNameOf(task))) {
				Iterator tit = task.getOutTransitions().iterator();
				while (tit.hasNext()) {
					names.add(((TransitionImpl) tit.next()).getName());
				}
			}
		}
		return names;
	}

	/**
	 * 所属的流程系统; 未部署的流程得到按共用流程名(或自己的名字)新建的系统, 其参数为流程参数.
	 */
	public SystemOfProcesses getSystem() {
		if (system == null) {
			// The share name takes precedence. Process B with share name A lands in the system
			// containing A, or in a system named A when no system lists A yet.
			String systemName = SystemCache.getOrCreateSystemName(StringUtils.isNotEmpty(shareProcessName) ? shareProcessName : name);
			system = SystemCache.getSystem(systemName);
			if (system == null) {
				// This new system is neither cached in SystemCache nor saved, so after resetSystem
				// the next call builds another one.
				system = new SystemOfProcesses(systemName);
				// A copy, so later edits to the process's parameter list leave the system's list
				// unchanged.
				system.setParameters(new ArrayList(parameters));
			}
		}
		return system;
	}

	public void resetSystem() {
		system = null;
	}

	/**
	 * 系统业务数据表的映射: 以流程执行器id(FR_SYSTEM_ID)为主键, 每个参数一列.
	 *
	 * @param paras 参数名到java.sql.Types
	 */
	public ObjectTableMapper getTableMapperFromParas(HashMap paras) {
		List mappers = new ArrayList();
		// The executor id is the key column, followed by the next-task column, then one column per
		// paras entry in HashMap order.
		mappers.add(new PrimaryKeyFCMapper("FR_SYSTEM_ID", Types.BIGINT, new ColumnSize(20), false, false));
		mappers.add(new CommonFieldColumnMapper(EmbProcessParameters.NEXTTASK, Types.VARCHAR, new ColumnSize(255), true));
		Iterator it = paras.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			int type = ((Integer) entry.getValue()).intValue();
			mappers.add(new CommonFieldColumnMapper((String) entry.getKey(), type,
					type == Types.VARCHAR ? new ColumnSize(255) : new ColumnSize(), true));
		}
		// The table name is FR_T_ plus the upper-cased system name, so system "leave" gives
		// FR_T_LEAVE; this call resolves the system first if needed.
		return new ObjectTableMapper(ProcessOB.class, new Table("FR_T_" + getSystem().getSystemName().toUpperCase()),
				(FieldColumnMapper[]) mappers.toArray(new FieldColumnMapper[mappers.size()]));
	}

	/**
	 * 部署新流程: 入库得到id, 写出流程文件, 加入流程系统.
	 */
	public void deployment() throws Exception {
		// save runs first, so the object carries its database id when it is handed to
		// ProcessDefineCache. The system lookup then runs by name.
		save();
		ProcessDefineCache.getInstance().addProcessOB(this);
		syncSystemParameters();
	}

	/**
	 * 以新的定义更新已部署的流程, id不变.
	 */
	public void updateProperties(ProcessOB ob) throws Exception {
		// On a rename, the old name is dropped from the definition cache and its system while name
		// still holds the old value. With an unchanged name, system membership is kept.
		if (!ComparatorUtils.equals(name, ob.name)) {
			ProcessDefineCache.getInstance().removeProcess(name);
			removeFromSystem();
		}
		this.name = ob.name;
		this.shareProcessName = ob.shareProcessName;
		// Tasks and parameters are shared with ob by reference, not copied.
		this.tasks = ob.tasks;
		this.parameters = ob.parameters;
		// Cleared so the system is resolved again under the new name or share name.
		this.system = null;
		update();
		ProcessDefineCache.getInstance().addProcessOB(this);
		syncSystemParameters();
	}

	private void syncSystemParameters() {
		// Only a cached system that lists this name counts. If none does, system becomes null and
		// nothing is written.
		SystemOfProcesses sys = SystemCache.getSystem(SystemCache.getSystemNameOfProcess(name));
		// An empty parameter list leaves the system's existing parameters in place rather than
		// clearing them.
		if (sys != null && !parameters.isEmpty()) {
			sys.setParameters(new ArrayList(parameters));
			SystemCache.addSystemOfProcesses(sys);
		}
		system = sys;
	}

	private void removeFromSystem() {
		String systemName = SystemCache.getSystemNameOfProcess(name);
		SystemOfProcesses sys = SystemCache.getSystem(systemName);
		if (sys == null) {
			return;
		}
		sys.removeProcess(name);
		// Removing the last process deletes the whole system. Otherwise the smaller process set
		// goes to the database and the system file is rewritten.
		if (sys.getProcessesLength() < 1) {
			SystemCache.removeSystem(systemName);
		} else {
			sys.update();
			SystemCache.addSystemOfProcesses(sys);
		}
	}

	public void save() {
		this.setId(getDaoAccess().save(this));
	}

	public void update() {
		// A negative id means the object was never saved, so update falls back to save, which
		// stores the new id.
		if (getId() < 0) {
			save();
			return;
		}
		getDaoAccess().update(this);
	}

	/**
	 * 删除流程: 定义文件, 它在系统中的记录与库中的记录.
	 */
	public void remove() {
		try {
			// A cache failure is logged and does not stop removal from the system and the
			// database.
			ProcessDefineCache.getInstance().removeProcess(name);
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		removeFromSystem();
		getDaoAccess().removeByID(getId());
	}

	protected int hashCode4Properties() {
		// Objects equal under equals4Properties share a name, so hashing on the name alone stays
		// consistent with it.
		return name == null ? 0 : name.hashCode();
	}

	public boolean equals4Properties(Object obj) {
		return obj instanceof ProcessOB && ((ProcessOB) obj).getId() == getId() && ComparatorUtils.equals(name, ((ProcessOB) obj).name);
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			// A missing attribute keeps the current value, while Parameters and Tasks children
			// replace the whole list.
			name = reader.getAttrAsString("name", name);
			shareProcessName = reader.getAttrAsString("shareProcessName", shareProcessName);
		} else if (reader.isChildNode()) {
			String tag = reader.getTagName();
			if ("Parameters".equals(tag)) {
				parameters = new ArrayList(Arrays.asList(BaseXMLUtils.readParameters(reader)));
			} else if ("Tasks".equals(tag)) {
				tasks = new LinkedHashSet(ProcessIOUtils.readSetTasks(reader));
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG).attr("name", name).attr("shareProcessName", shareProcessName);
		// The parameters element is left out when the list is empty; the tasks are always written
		// through ProcessIOUtils.
		if (!parameters.isEmpty()) {
			StableXMLUtils.writeParameters(writer, (Parameter[]) parameters.toArray(new Parameter[parameters.size()]));
		}
		ProcessIOUtils.writeSetTasks(tasks, writer);
		writer.end();
	}

	/**
	 * {id, name, shareProcessName, parameters:[{name, type, value}], tasks:[{class, name, transitions, ...}]};
	 * type为"Multi"的参数是多字段参数.
	 */
	public void parseJSON(JSONObject jo) throws Exception {
		// Only the keys present are applied, so a partial object overlays the current state, and a
		// given parameters or tasks array replaces that list rather than merging.
		if (jo.has("id")) {
			setId(jo.getLong("id"));
		}
		if (jo.has("name")) {
			name = jo.getString("name");
		}
		if (jo.has("shareProcessName")) {
			shareProcessName = jo.getString("shareProcessName");
		}
		if (jo.has("parameters")) {
			parameters = new ArrayList();
			JSONArray ja = jo.getJSONArray("parameters");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject pj = ja.getJSONObject(i);
				// {name:"items", type:"Multi"} gives a MultiFieldParameter named items; every
				// other entry goes through Parameter.getParameterFromJson.
				if (pj.has("type") && ComparatorUtils.equals(pj.getString("type"), "Multi")) {
					parameters.add(new MultiFieldParameter(pj.getString("name")));
				} else {
					parameters.add(Parameter.getParameterFromJson(pj));
				}
			}
		}
		if (jo.has("tasks")) {
			tasks = new LinkedHashSet();
			JSONArray ja = jo.getJSONArray("tasks");
			for (int i = 0; i < ja.length(); i++) {
				tasks.add(JSONUtils.parseTask(ja.getJSONObject(i)));
			}
		}
		// Cleared because the name or share name may have changed.
		system = null;
	}

	public JSONObject createJSON() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("id", getId());
		jo.put("name", name);
		// Left out when null, and parseJSON then keeps the receiving object's current share name.
		if (shareProcessName != null) {
			jo.put("shareProcessName", shareProcessName);
		}
		JSONArray pa = new JSONArray();
		for (int i = 0; i < parameters.size(); i++) {
			JSONObject pj = getParameter(i).toJSONObject();
			// The type is overwritten with Multi for multi-field parameters so that parseJSON
			// rebuilds them as MultiFieldParameter.
			if (parameters.get(i) instanceof MultiFieldParameter) {
				pj.put("type", "Multi");
			}
			pa.put(pj);
		}
		jo.put("parameters", pa);
		JSONArray ta = new JSONArray();
		Iterator it = tasks.iterator();
		while (it.hasNext()) {
			ta.put(((Task) it.next()).createJSON());
		}
		jo.put("tasks", ta);
		return jo;
	}
}
