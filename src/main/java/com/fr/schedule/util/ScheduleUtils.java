/*
 * Static helpers for scheduled runs: expanding report parameters into every value combination, and
 * locating saved run results on disk under the environment path's schedule/<task>/<date>/<time>
 * folders. createCartesianParameterMapList evaluates formula parameters and reads table-column
 * parameters from their datasets, growing the row list through cartesian for each multi-valued
 * source. The disk lookups build paths from task names and request values and check them with
 * isInScheduleDir, which rejects anything whose canonical path is not inside the schedule folder.
 * getTaskTimeDirFile and getTaskTimeByDir convert between a launch time and its date/time folder
 * pair.
 */
package com.fr.schedule.util;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.impl.TableColumn;
import com.fr.file.DatasourceManager;
import com.fr.general.DateUtils;
import com.fr.general.FArray;
import com.fr.general.data.DataModel;
import com.fr.schedule.ViewScheduleSavedInfo;
import com.fr.schedule.output.FileRepository;
import com.fr.schedule.web.ScheduleReportlet;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.ListMap;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ScheduleUtils {

	/**
	 * 根据笛卡尔积获取所有的参数组合结果
	 * 
	 * @param parameters
	 *            参数列表
	 * @param c
	 *            公式计算器
	 * @return example  刷选一个区域内的产品赞成包括A,B,C  选择一个地区 包括北京和上海
	 *         [{大区:A,地区:北京},{大区:A,地区:上海},
	 *          {大区:B,地区:北京},{大区:B,地区:上海},
	 *          {大区:C,地区:北京},{大区:C,地区:上海}]
	 */
	public static Object[] createCartesianParameterMapList(Parameter[] parameters, Calculator c) {

		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		List<Parameter> flattedParameters = new ArrayList<Parameter>();
		Map<String, Object> flattedParaMap = new ListMap<String, Object>();
		// The seed row is flattedParaMap itself, so the first cartesian product has one row to
		// multiply against; e.g. one seed row times an array of two values gives two rows.
		result.add(flattedParaMap);
		Map<String, List<Parameter>> dataTableParaMap = new ListMap<String, List<Parameter>>();
		for (int i = 0; i < parameters.length; i++) {
			Parameter para = parameters[i];
			Object para$Value = para.getValue();

			// Table-column parameters are only grouped here and expanded after the loop, so
			// parameters of the same dataset are combined row by row instead of crossed with each
			// other.
			if (para$Value instanceof TableColumn) {
				TableColumn tc = (TableColumn) para$Value;
				if (dataTableParaMap.containsKey(tc.getTableDataName())) {
					dataTableParaMap.get(tc.getTableDataName()).add(para);
				} else {
					List<Parameter> pl = new ArrayList<Parameter>();
					dataTableParaMap.put(tc.getTableDataName(), pl);
					pl.add(para);
				}
			} else if (para$Value instanceof Formula) {
				Formula f = (Formula) para$Value;
				try {
					String content = f.getContent();
					// A leading '=' is dropped before evaluation; e.g. "=1+1" is evaluated as
					// "1+1".
					if (content.length() > 0 && content.charAt(0) == '=') {
						content = content.substring(1);
					}
					Object valueObj = c.evalValue(content);
					// An array result becomes one row map per element and multiplies the current
					// rows; e.g. 2 rows times an array of 3 gives 6 rows. The parameter is also
					// recorded in flattedParameters, which is returned.
					if (valueObj instanceof FArray) {
						Parameter p = new Parameter(para.getName(), valueObj);
						flattedParameters.add(p);
						List<Map<String, Object>> fparaMap = new ArrayList<Map<String, Object>>();
						FArray farray = (FArray) valueObj;
						for (int j = 0; j < farray.length(); j++) {
							Map<String, Object> m = new ListMap<String, Object>();
							m.put(parameters[i].getName(), farray.elementAt(j));
							fparaMap.add(m);
						}
						result = cartesian(result, fparaMap);
					} else {
						// A single value is written into every current row; later cartesian calls
						// copy it into each new row through putAll.
						for (int j = 0; j < result.size(); j++) {
							result.get(j).put(parameters[i].getName(), valueObj);
						}
					}
					flattedParaMap.put(parameters[i].getName(), valueObj);
				} catch (Exception e) {
					// An evaluation error is logged and only this parameter is skipped; the loop
					// goes on with the rest.
					FRContext.getLogger().error(e.getMessage(), e);
				}
			} else {
				// Any other value is treated as a constant and copied unchanged into every current
				// row.
				for (int j = 0; j < result.size(); j++) {
					result.get(j).put(parameters[i].getName(), parameters[i].getValue());
				}
			}
		}

		// 同一个数据集的多个刷选参数共用一个数据模型，按行取出各参数对应列的值组成组合，
		// 避免各参数分别取值后组合与实际数据行不一致
		DatasourceManager dsm = DatasourceManager.getInstance();
		Iterator<String> keys = dataTableParaMap.keySet().iterator();
		while (keys.hasNext()) {
			try {
				String _key = keys.next();
				TableData tds = DataUtils.getClonedTableData(dsm, _key);
				List<Parameter> _paraList = dataTableParaMap.get(_key);
				// The dataset is cloned by name from the datasource manager, and its model is
				// created with a null argument, with no calculator passed.
				DataModel dm = tds.createDataModel(null);
				List<Map<String, Object>> dmDataParaList = new ArrayList<Map<String, Object>>();

				// One map per data row holding each grouped parameter's column value; e.g. two
				// parameters over a 3-row dataset give 3 maps, not 3 x 3.
				for (int i = 0; i < dm.getRowCount(); i++) {
					Map<String, Object> dmRowDataToParaMap = new ListMap<String, Object>();
					for (int j = 0; j < _paraList.size(); j++) {
						Parameter p = _paraList.get(j);
						int ci = ((TableColumn) p.getValue()).getColumnIndex();
						dmRowDataToParaMap.put(p.getName(), dm.getValueAt(i, ci));
					}
					dmDataParaList.add(dmRowDataToParaMap);
				}
				// A dataset with zero rows makes this product empty, so the whole result becomes
				// an empty list.
				result = cartesian(result, dmDataParaList);
				// Releasing the model is guarded separately so a release failure does not discard
				// the product already computed.
				try {
					dm.release();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
			} catch (Exception e) {
				// Any failure while loading one dataset is logged and that dataset is skipped,
				// leaving result as it was.
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
		// Element 0 is the list of row maps; element 1 is the list of array-valued formula
		// parameters.
		return new Object[] { result, flattedParameters };

	}

	/**
	 * Pairs every datalist row with every targetlist row, in that nesting order, merging each pair
	 * into a new map where target values overwrite equal keys; e.g. [{a:1},{a:2}] x [{b:x}] gives
	 * [{a:1,b:x},{a:2,b:x}]. The size is the product of both sizes, so an empty side gives an
	 * empty result. Elements must be maps.
	 */
	public static List cartesian(List datalist, List targetlist) {
		List result = new ArrayList();
		for (int i = 0; i < datalist.size(); i++) {
			for (int j = 0; j < targetlist.size(); j++) {
				Map<String, Object> map = new ListMap<String, Object>();
				Map<String, Object> m1 = (Map<String, Object>) datalist.get(i);
				Map<String, Object> m2 = (Map<String, Object>) targetlist.get(j);
				map.putAll(m1);
				map.putAll(m2);
				result.add(map);
			}
		}
		return result;
	}

	/**
	 * 把序列化到本地的路径
	 * 
	 * @param reportletPath
	 *            表单路径
	 * @param taskName
	 *            任务名
	 * @param dateTime
	 *            日期
	 * @return 把序列化到本地的路径
	 */
	public static String getScheduleSavaPath(String reportletPath, String taskName, String dateTime){
		// Returns the schedule/<task>/<date>/ folder path with a trailing separator, or an empty
		// string when there is no current environment.
		if (FRContext.getCurrentEnv() != null) {
			return new StringBuffer().append(FRContext.getCurrentEnv().getPath()).append(File.separator).append("schedule")
					.append(File.separator).append(taskName).append(File.separator).append(dateTime).append(File.separator)
					.toString();
		}
		return "";
	}


	public static File createDirectoryFromTaskNameAndActionName(String taskName, String actionName){
		// Calls getPath on the current environment directly, so a null environment throws
		// NullPointerException.
		return new File(StableUtils.pathJoin(new String[]{FRContext.getCurrentEnv().getPath(), "schedule", taskName, actionName}));
	}


	/**
	 * Collects the info.xml of each <date>/<time> folder of the task; a task folder that resolves
	 * outside the schedule folder yields an empty list, and an unreadable info file is logged and
	 * skipped.
	 */
	public static List generatorViewScheduleSavedInfoFromTask(String taskName){
		File taskDir = new File(new StringBuffer().append(FRContext.getCurrentEnv().getPath()).append(File.separator)
				.append("schedule").append(File.separator).append(taskName).toString());
		List list = new ArrayList();
		if (!isInScheduleDir(taskDir)) {
			return list;
		}
		File[] fs = taskDir.listFiles();
		// listFiles returns null for a missing path or a plain file, which is treated as zero
		// entries.
		int size = fs == null ? 0 : fs.length;
		for (int i =0; i < size; i++){
			File[] fsx = fs[i].listFiles();
			int sizex = fsx == null ? 0 : fsx.length;
			for (int j = 0; j < sizex; j++){
				File f = new File(fsx[j], "info.xml");
				if(f.exists()){
					try{
						list.add(BaseXMLUtils.readXMLFile(new FileInputStream(f), new ViewScheduleSavedInfo()));
					}catch(Exception e){
						FRContext.getLogger().error(e.getMessage(), e);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Merges the array-valued parameters saved across all runs of the task by name. The first one
	 * seen for a name is kept; a differing one with the same name is merged into the union of both
	 * value sets through a HashSet, so duplicates drop and order is lost; e.g. {A,B} and {B,C}
	 * give A, B, C in hash order. Values are cast to FArray.
	 */
	public static Parameter[] generatorParameters4Task(String taskName){
		List list = generatorViewScheduleSavedInfoFromTask(taskName);
		Map map = new HashMap();
		int size = list.size();
		for (int i = 0; i < size; i++){
			ViewScheduleSavedInfo info = (ViewScheduleSavedInfo)list.get(i);
			Parameter[] farrayParas = info.getFArrayParameters();
			if(farrayParas != null){
				int paras_size = farrayParas.length;
				for(int j = 0; j < paras_size; j++){
					if(map.get(farrayParas[j].getName()) == null){
						map.put(farrayParas[j].getName(), farrayParas[j]);
					}else{
						Parameter para = (Parameter)map.get(farrayParas[j].getName());
						if(para.equals(farrayParas[j])){
							continue;
						}
						Set set = new HashSet();
						for(Iterator it = ((FArray)para.getValue()).iterator(); it.hasNext();){
							set.add(it.next());
						}

						for(Iterator it = ((FArray)farrayParas[j].getValue()).iterator(); it.hasNext();){
							set.add(it.next());
						}
						map.put(para.getName(), new Parameter(para.getName(), new FArray(set)));
					}
				}
			}
		}
		// One extra slot so the time parameter always comes first, followed by the merged
		// parameters in HashMap order.
		Parameter[] parameters = new Parameter[map.size() + 1] ;
		parameters[0] = new Parameter(ScheduleReportlet.TIMEPARAMETERNAME);
		int i = 1;
		for(Iterator it = map.entrySet().iterator(); it.hasNext();){
			parameters[i] = (Parameter)((Map.Entry)it.next()).getValue();
			i++;
		}
		return parameters;
	}

	private static List generateTriggerTimes(String taskName){
		List list = new ArrayList();
		File[] fs = new File(new StringBuffer().append(FRContext.getCurrentEnv().getPath()).append(File.separator)
				.append("schedule").append(File.separator).append(taskName).toString()).listFiles();
		int size = fs == null ? 0 : fs.length;
		for (int i =0; i < size; i++){
			String[] strs = fs[i].list();
			int sizex = strs == null ? 0 : strs.length;
			for (int j = 0; j < sizex; j++){
				// Each entry under a date folder is turned into "<date> HH:MM" by splitting after
				// its first two characters; e.g. date folder "20120312" with entry "2024" gives
				// "20120312 20:24". Entry names shorter than two characters throw.
				list.add(new StringBuffer().append(fs[i].getName()).append(" ").append(strs[j].substring(0, 2).toString())
					.append(":").append(strs[j].substring(2, strs[j].length()).toString()).toString());
			}
		}
		return list;
	}

	/**
	 * 把序列化到本地的路径
	 * 
	 * @param str
	 *            任务名、日期、触发时间
	 * @return 文件路径
	 */
	public static File getScheduleSavaPathFile(String[] str){
		// The array holds task name, date and trigger time, in that order; a null or empty array
		// gives null.
		if(ArrayUtils.isEmpty(str)){
			return null;
		}
		String  taskName = str[0];
		String  dateTime = str[1];
		String  triggerTime = str[2];
		// A blank task name or trigger time, or no current environment, gives null.
		if(FRContext.getCurrentEnv() != null && StringUtils.isNotBlank(taskName) && StringUtils.isNotBlank(triggerTime)){
			String tail = new StringBuffer().append(FRContext.getCurrentEnv().getPath()).append(File.separator).append("schedule")
			.append(File.separator).append(taskName).append(File.separator).append(dateTime).append(File.separator)
			.toString();
			if(StringUtils.isNotEmpty(triggerTime)){
				File file = new File(new StringBuffer().append(tail).append(triggerTime).append(File.separator).toString());
				// The folder is returned only if it resolves inside the schedule folder; whether
				// it exists is not checked here.
				return isInScheduleDir(file) ? file : null;
			}else{
				File file = new File(tail);
				if(isInScheduleDir(file) && file.exists()){
					File[] fs = file.listFiles();
					return fs[0];
				}
			}
		}
		return null;
	}

	private static boolean isInScheduleDir(File file) {
		try {
			// Both paths are made canonical, so ".." segments are resolved before comparing; e.g.
			// task "../x" resolves beside the schedule folder and is rejected.
			String base = new File(new StringBuffer().append(FRContext.getCurrentEnv().getPath()).append(File.separator)
					.append("schedule").toString()).getCanonicalPath();
			// Appending the separator requires the file to be strictly below the schedule folder,
			// so the folder itself fails, as does a sibling like "schedule2".
			return file.getCanonicalPath().startsWith(base + File.separator);
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(), e);
			return false;
		}
	}

	/**
	 * 如{task:"taskname",triggerTime:"20120312 20:24",action:"viewschedulelist","__pg__":"1"}
	 * @param map
	 *            请求参数
	 * @return 文件路径
	 */
	public static File getScheduleSavaPathFile(Map map){
		String taskname = (String)map.get("task");
		// Quotes are stripped from the task and time, and a missing "task" or "triggerTime" key
		// throws NullPointerException.
		taskname = taskname.replaceAll("\"", "");
		String time = ((String)map.get("triggerTime")).replaceAll("\"", "").trim();
		// "20120312 20:24" splits into ["20120312", "20:24"]; with no time part the second slot
		// becomes empty, which the array overload then rejects as blank.
		String[] ts = time.split("\\s+");
		if(ts.length < 2){
			ts = new String[]{ts[0],""};
		}
		ts[1] = ts[1].replaceAll(":", "");
		// Colons are removed and only four digits kept; e.g. "20:24:30" becomes "202430" and then
		// "2024".
		if(ts[1].length() > 4){
			ts[1] = ts[1].substring(0, 4);
		}
		return getScheduleSavaPathFile(new String[]{taskname, ts[0], ts[1]});
	}

	/**
	 * 去掉task、triggerTime、action后的参数
	 * 
	 * @param map
	 *            请求参数
	 * @return 参数
	 */

	public static Map getParaMap(Map map){
		Map paraMap = new HashMap();
		for(String str : (Set<String>)map.keySet()){
			// Keys are matched case-insensitively, so "Task" or "ACTION" are dropped too; all keys
			// must be Strings.
			if(!(str.equalsIgnoreCase("task") || str.equalsIgnoreCase("triggerTime") || str.equalsIgnoreCase("action"))){
				paraMap.put(str, map.get(str));
			}
		}
		return paraMap;
	}


	/**
	 * 获取自动保存的方实际保存的文件夹
	 * 
	 * @param repository
	 *            保存的二级文件夹
	 * @param taskName
	 *            任务名
	 * @param launchTime
	 *            调度时间
	 * @return 文件夹
	 */
	public static File getTaskTimeDirFile(FileRepository repository, String taskName, Date launchTime){
		// The time folder sits inside the repository's task directory for "<task>/<formatted
		// date>"; getTaskTimeByDir reads the same two segments back.
		String timeDir = DateUtils.TIMEFORMAT2.format(launchTime);
		return new File(repository.getTaskDirFile(new StringBuffer().append(taskName).append(File.separator).append(DateUtils.DATEFORMAT2.format(launchTime)).toString()),
				timeDir);
	}

	/**
	 * 根据实际保存的文件夹获取调度时间
	 * 
	 * @param dir
	 *            文件夹
	 * @return 调度实际时间
	 */
	public static Date getTaskTimeByDir(String dir){
		if (StringUtils.isEmpty(dir)) {
			return null;
		}
		// Splits on backslashes first and falls back to forward slashes if that gives fewer than
		// three parts.
		String[] ts = dir.split("\\\\");
		if(ts.length < 3){
			ts = dir.split("/");
		}
		Date date = null;
		Date time = null;
		// The third-from-last segment is parsed as the date and the second-from-last as the time,
		// so the path must end in <date>/<time>/<entry>; fewer than three segments returns null.
		if(ts.length > 2){
			try {
				date = DateUtils.DATEFORMAT2.parse(ts[ts.length - 3]);
				time = DateUtils.TIMEFORMAT2.parse(ts[ts.length - 2]);
				// Only hours and minutes are copied from the parsed time onto the date.
				date.setHours(time.getHours());
				date.setMinutes(time.getMinutes());
			} catch (ParseException e) {
				FRContext.getLogger().error(e.getMessage(), e);
				// A segment that does not match its format is logged and gives null.
				return null;
			}
		}
		return date;
	}
}
