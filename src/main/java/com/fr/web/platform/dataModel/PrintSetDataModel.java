/*
 * Moves the server's print settings between the global configuration and the shared PlatFormData.
 * loadData makes sure a ReportWebAttr and its Printer exist, registering fresh ones if they are
 * absent. It then publishes the active printer names, all system printer names and four print
 * flags. store reads the same keys back, replaces the active printer list from comma-separated
 * text, applies the flags to ConfigManager and writes ConfigManager through the current Env.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.BaseUtils;
import com.fr.base.ConfigManager;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.general.FArray;
import com.fr.json.JSONException;
import com.fr.report.web.Printer;
import com.fr.web.attr.ReportWebAttr;

public class PrintSetDataModel extends ServerDataModel {
	protected void loadData(PlatFormData data) throws JSONException {
			
		// 获取所有打印机名
		String[] systemPrinters = BaseUtils.getSystemPrinterNameArray();
		ReportWebAttr reportAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class) ;
		
		// A missing global ReportWebAttr is created and registered, so the Printer attached below
		// belongs to the registered attribute.
		if (reportAttr == null) {
			reportAttr = new ReportWebAttr();
			ConfigManager.getInstance().putGlobalAttribute(ReportWebAttr.class, reportAttr);
		}
		Printer printer = reportAttr.getPrinter();
		if(printer == null) {
			printer = new Printer();
			reportAttr.setPrinter(printer);
		}
		// 获取所有可用的打印机名
		String[] activePrinters = new String[0];
		if(printer!= null){	
			// A Printer with no list yields an empty array, so the published list is empty rather
			// than null.
			activePrinters = printer.getPrinters() == null ? new String[0]
					: printer.getPrinters();
		}else{
			activePrinters = new String[0];
		}
		
		
		
		FArray printerName = new FArray(activePrinters);
		data.put("serverActivePrinterList", printerName.toString());
		data.put("serverPrinterList", new FArray(systemPrinters).toString());
		data.put("isPopupFlashPrintSetting", ConfigManager.getInstance().isPopupFlashPrintSetting());
		data.put("isFitPaper", ConfigManager.getInstance().isFitPaper());
		data.put("isPopupPdfPrintSetting", ConfigManager.getInstance().isPopupPdfPrintSetting());
		data.put("isPopupAppletPrintSetting", ConfigManager.getInstance().isPopupAppletPrintSetting());
		
	}
	

	@Override
	protected void store(PlatFormData data) throws Exception {
		ReportWebAttr reportAttr = (ReportWebAttr)ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class);
		
		if (reportAttr == null) {
			reportAttr = new ReportWebAttr();
			ConfigManager.getInstance().putGlobalAttribute(ReportWebAttr.class, reportAttr);
		}
		if(data.getData("serverActivePrinterList") != null ) {
			// The list is read as comma-separated names, so "a,b" gives two printers. split drops
			// trailing empty parts, so m is 0 only for text made of commas alone, and in that case
			// the existing list is kept.
			int m = ((String) data.getData("serverActivePrinterList")).split(",").length;
			if(m != 0) {
				String[] serverActivePrinter = new String[m];
				for(int i=0; i < m; i++) {
					serverActivePrinter[i] =((String) data.getData("serverActivePrinterList")).split(",")[i];
				}
				if (reportAttr.getPrinter() == null) {
					reportAttr.setPrinter(new Printer());
				}
				reportAttr.getPrinter().setPrinters(serverActivePrinter);
			}
		}
		
		// getBoolean throws if a flag is missing, or is neither a boolean nor "true"/"false" text.
		// The store then stops before the configuration is written.
		ConfigManager.getInstance().setPopupFlashPrintSetting(data.getBoolean("isPopupFlashPrintSetting"));
		ConfigManager.getInstance().setFitPaper(data.getBoolean("isFitPaper"));
		ConfigManager.getInstance().setPopupPdfPrintSetting(data.getBoolean("isPopupPdfPrintSetting"));
		ConfigManager.getInstance().setPopupAppletPrintSetting(data.getBoolean("isPopupAppletPrintSetting"));
		Env currentEnv = FRContext.getCurrentEnv();
		
		currentEnv.writeResource(ConfigManager.getInstance());
		
	}
	
	
}
