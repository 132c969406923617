/*
 * Boots the report engine on top of the form module. start() first runs the parent startup. It
 * then installs process-wide hooks: the privilege filter, the value converter, and the XML object
 * reader and writer lookup. Next it feeds reportlet generators, template searches and session
 * filter parameters into shared static registries, and ends with the startFinish() hook. Each
 * installed piece comes from an overridable factory method, so a subclass changes what gets
 * installed without touching the fixed order in start(). stop() cancels four static timers, each
 * guarded on its own.
 */
package com.fr.report.module;

import com.fr.base.BaseXMLUtils;
import com.fr.base.FRContext;
import com.fr.module.FormModule;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.base.PrivilegeFilterRegister;
import com.fr.privilege.filter.PrivilegeFilterManager;
import com.fr.record.DBRecordManager;
import com.fr.report.cell.CellElementValueConverter;
import com.fr.stable.ArrayUtils;
import com.fr.stable.BaseSessionFilterParameterManager;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.web.WebletCreator;
import com.fr.stable.web.core.Service;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;
import com.fr.web.core.TemplateWorkBookSearch;
import com.fr.web.core.service.ADHOCAnalysisService;
import com.fr.web.core.service.ADHOCReportService;
import com.fr.web.core.service.AppServerConfigService;
import com.fr.web.core.service.AppletPrintService;
import com.fr.web.core.service.ClusterUtilService;
import com.fr.web.core.service.ConsoleService;
import com.fr.web.core.service.DBCommitService;
import com.fr.web.core.service.DialogService;
import com.fr.web.core.service.EditService;
import com.fr.web.core.service.EmailService;
import com.fr.web.core.service.ExcelSubmitService;
import com.fr.web.core.service.ExportService;
import com.fr.web.core.service.FlashPrintService;
import com.fr.web.core.service.FormService;
import com.fr.web.core.service.GeneralService;
import com.fr.web.core.service.LogService;
import com.fr.web.core.service.MobileParamCacheService;
import com.fr.web.core.service.MobileReportShowService;
import com.fr.web.core.service.PDFPrintService;
import com.fr.web.core.service.PageService;
import com.fr.web.core.service.PlatformEntryService;
import com.fr.web.core.service.PlatformService;
import com.fr.web.core.service.PrintPreviewService;
import com.fr.web.core.service.PrivilegeEntryService;
import com.fr.web.core.service.PrivilegeService;
import com.fr.web.core.service.RemoteDesignService;
import com.fr.web.core.service.ReportRelateChartService;
import com.fr.web.core.service.ServerConfigService;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.core.service.SetPrinterOffsetService;
import com.fr.web.core.service.ViewService;
import com.fr.web.core.service.WriteService;
import com.fr.web.reportlet.NormalReportletGenerator;
import com.fr.web.reportlet.ReportletCreator;
import com.fr.web.reportlet.ReportletGenerator;
import com.fr.xml.ReportXMLUtils;

public class EngineModule extends FormModule {

    /**
     * Being final, the order of installation here is fixed, and subclasses adjust behavior only
     * through the factory methods it calls.
     */
    public final void start() {
        // The form module's startup runs first; anything below that sets the same global value is
        // applied after it and is what remains in place.
        super.start();
        PrivilegeFilterRegister.registPrivilegeFilter(PrivilegeManager.getInstance().getPrivilegeFilter());
        CalculatorProviderContext.setValueConverter(valueConverter());
        // These are static fields on BaseXMLUtils, so the tokenizer and writer finder chosen here
        // apply process-wide to XML reading and writing that goes through them.
        BaseXMLUtils.Object_Tokenizer = startXMLReadObjectTokenizer();
        BaseXMLUtils.Object_XML_Writer_Finder = startObjectXMLWriterFinder();
        ReportletGenerator[] generators = reportletGenerator4Register();
        // Each generator goes into the factory's shared list, where ones already present are
        // skipped; the order here becomes the lookup order in generateReportlet.
        for (int i = 0; i < generators.length; i++) {
            EngineModuleResolverFactory.registerReportletGenerator(generators[i]);
        }
        TemplateWorkBookSearch[] searchs = searchTpl4Register();
        // The factory holds a single search, so with several entries the last one registered wins;
        // the default empty array registers none.
        for (int i = 0; i < searchs.length; i++) {
            EngineModuleResolverFactory.registerTemplateWorkBookSearch(searchs[i]);
        }
        BaseSessionFilterParameterManager.putFilterParameters(filterParameters4BaseSession());

        // Hook called last, after every registration above; it does nothing here and exists for
        // subclasses.
        startFinish();
    }

    public Service[] service4Register() {
        // Result holds the parent's services followed by the report services listed here, so
        // overriding subclasses should append to this in the same way to keep both sets.
        return ArrayUtils.addAll(super.service4Register(), new Service[]{
                new DBCommitService(),
                new PageService(),
                new ViewService(),
                new ADHOCAnalysisService(),
                new PrintPreviewService(),
                new EditService(),
                new WriteService(),
                new FormService(),
                new ExportService(),
                new AppletPrintService(),
                new PDFPrintService(),
                new FlashPrintService(),
                new AppServerConfigService(),
                new ServerConfigService(),
                new ClusterUtilService(),
                new ConsoleService(),
                new GeneralService(),
                new RemoteDesignService(),
                new EmailService(),
                new PlatformEntryService(),
                new PlatformService(),
                new PrivilegeService(),
                new PrivilegeEntryService(),
                new ReportRelateChartService(),
                new ADHOCReportService(),
                new SetPrinterOffsetService(),
                new ExcelSubmitService(),
                new LogService(),
                new DialogService(),
                new MobileReportShowService(),
                new MobileParamCacheService(),
                //以上是REPORT的module
        });
    }

    public WebletCreator[] webletCreator4Register() {
        // Adds the reportlet creator singleton after whatever creators the parent module supplies.
        return ArrayUtils.addAll(super.webletCreator4Register(), new WebletCreator[]{
                ReportletCreator.getInstance(),
        });
    }

    public ObjectTokenizer startXMLReadObjectTokenizer() {
        return new ReportXMLUtils.ReportObjectTokenizer();
    }
    
    public ObjectXMLWriterFinder startObjectXMLWriterFinder(){
        return new ReportXMLUtils.ReportObjectXMLWriterFinder();
    }
    
    public ValueConverter valueConverter() {
        return new CellElementValueConverter();
    }

    public ReportletGenerator[] reportletGenerator4Register() {
        return new ReportletGenerator[]{
                NormalReportletGenerator.getInstance(),
        };
    }

    public TemplateWorkBookSearch[] searchTpl4Register() {
        // Empty by default, so no search is registered and searchTemplateWorkBook hands back the
        // template it was given.
        return new TemplateWorkBookSearch[0];
    }

    public String[] filterParameters4BaseSession() {
        // No extra session filter parameters are added unless a subclass returns some.
        return ArrayUtils.EMPTY_STRING_ARRAY;
    }

    /**
     * Empty hook; start() calls it after all registrations are done.
     */
    public void startFinish() {
    }

    public boolean isNeedReleaseResource() {
        return true;
    }

    /**
     * Each timer is cancelled in its own try block, so a failure on one still lets the rest be
     * cancelled, and a null timer is skipped. Throwable is caught and only a fixed message is
     * logged, without the exception itself.
     */
    public void stop() {
        try {
            if (SessionDealWith.SESSION_DEAL_WITH_TIMER != null) {
                SessionDealWith.SESSION_DEAL_WITH_TIMER.cancel();
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-1 failed");
        }
        try {
            if (ExcelSubmitService.EXCEL_SUBMIT_TIMER != null) {
                ExcelSubmitService.EXCEL_SUBMIT_TIMER.cancel();
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-2 failed");
        }
        try {
            if (DBRecordManager.DB_RECORD_MANAGER_TIMER != null) {
                DBRecordManager.DB_RECORD_MANAGER_TIMER.cancel();
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-3 failed");
        }
        try {
            if (PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER != null) {
                PrivilegeFilterManager.PRIVILEGE_FILTER_TIMER.cancel();
            }
        } catch (Throwable e) {
            FRContext.getLogger().error("cancel timer-4 failed");
        }
    }
}
