/*
 * Answers a reportlet request with the newest file output by a scheduled task whose parameters
 * match the request, instead of rendering the template. search looks up ReportletEntry rows by the
 * workbook's path, then the scheduled tasks grouped under each entry, and compares each task's
 * parameters with the request map. For the first matching task that has output, it picks the
 * ScheduleLinkOutput with the highest file entry id and wraps that FileEntry's path in an
 * FSOutputWorkBook. In every other case, including exceptions, the original workbook is returned.
 */
package com.fr.schedule;

import com.fr.base.Parameter;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.fs.schedule.ScheduleLinkOutputDAO;
import com.fr.fs.schedule.entry.ReportletEntry;
import com.fr.fs.web.FSOutputWorkBook;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBookTemplateDelegate;
import com.fr.schedule.dao.FileSearchEntryDAO;
import com.fr.schedule.dao.ReportletEntrySearchDAO;
import com.fr.schedule.dao.ScheduleTaskSearchDAO;
import com.fr.schedule.task.ScheduleTask;
import com.fr.web.cache.ReportEntry;
import com.fr.web.core.TemplateWorkBookSearch;
import com.fr.web.platform.entry.FileEntry;

import java.util.List;
import java.util.Map;

public class ScheduleSearch implements TemplateWorkBookSearch {
	
	private static ScheduleSearch instance = null;
	
	/**
	 * The single instance is created on the first call and reused afterwards.
	 */
	public static ScheduleSearch getInstance() {
		if(instance == null) {
			instance = new ScheduleSearch();
		}
		return instance;
	}
	
	private ScheduleSearch() {
		
	}
	
	/**
	 * 定时任务的再次选择
	 */
	public TemplateWorkBook search(TemplateWorkBook originWork, Map parameterMap, int reportType) {
		
		// Only WorkBookTemplateDelegate instances are handled. A missing _frschedule value or
		// "true" continues, while any other value, such as "false", opts out.
		if(!(originWork instanceof WorkBookTemplateDelegate) || (parameterMap.get("_frschedule") != null && !parameterMap.get("_frschedule").equals("true"))) {
			return originWork;
		}
		
		//只处理类型为1的报表，其他情况不映射定时任务
		if(reportType != 1) {
			return originWork;
		}
		WorkBookTemplateDelegate delegate = (WorkBookTemplateDelegate) originWork;
		ReportEntry entryOriginWork = delegate.getReportEntry();
		if(entryOriginWork != null){
			ReportletEntrySearchDAO entryDAO = ReportletEntrySearchDAO.getInstance();
			try {
				List entryList = entryDAO.findByReportletPath(entryOriginWork.getBookPath());
				if(entryList == null || entryList.size() < 1) {
					return originWork;
				}
				
				boolean scheduleFlag = false;
				for (int m = 0; m < entryList.size(); m++){
					long entryId = ((ReportletEntry)entryList.get(m)).getId();
					List list = ScheduleTaskSearchDAO.getInstance().findByGroupId(entryId);

					for (int i = 0; i < list.size(); i++) {
						ScheduleTask scheduleOriginWork = (ScheduleTask) list.get(i);
						if(scheduleOriginWork!=null){
							// 获取任务的参数数组
							Parameter[] array = scheduleOriginWork
									.getParametersToArray();
	
							// 判断参数是否相等
							boolean isParaEqual = false;
							// Every task parameter must be present in the map with an equal value.
							// Task {area=east} matches request {area=east, x=1} but not
							// {area=west}. A task with no parameters leaves isParaEqual false and
							// never matches.
							for (int j = 0; j < array.length; j++) {
								if(parameterMap.get(array[j].getName())==null||!parameterMap
										.get(array[j].getName())
										.equals(
                                                array[j].getValue())){
									isParaEqual = false;
                                    break;
                                }else{
                                    isParaEqual= true;
                                }
							}
							//如果参数相等
							if (isParaEqual && scheduleOriginWork.getScheduledOutput() != null) {
								//根据任务获取定时任务输出
								ScheduleLinkOutputDAO linkOutputDAO = ScheduleLinkOutputDAO.getInstance();
								List outputList = linkOutputDAO.findByOutputId(scheduleOriginWork.getScheduledOutput().getId());
								//获取最新版本信息
								ScheduleLinkOutput latestOutput = null;
								// Keeps the output with the largest file entry id; for ids 4, 9
								// and 6 it picks 9.
								for (int k = 0; k < outputList.size(); k++) {
									ScheduleLinkOutput tmpOutput = (ScheduleLinkOutput) outputList.get(k);
									if (latestOutput == null || latestOutput.getFileEntryId() < tmpOutput.getFileEntryId()) {
										latestOutput = tmpOutput;
									}
								}
								
								if (latestOutput == null) {
									// A task with no output links, or whose file entry is gone, is
									// skipped, and the search moves on to the next task.
									continue;
                                }
								FileSearchEntryDAO fileEntryDAO = FileSearchEntryDAO.getInstance();
								FileEntry fileEntry = fileEntryDAO.getById(latestOutput.getFileEntryId());
								if (fileEntry == null) {
									continue;
                                }
								scheduleFlag = true;
								return new FSOutputWorkBook(fileEntry.getPath());
							}
						}
					}
				}
				return scheduleFlag ? originWork : originWork;	
				
			} catch (Exception e) {
				// Any exception from the lookups falls back to the original template.
				return originWork;
			}
		}

		return originWork;
	}

}
