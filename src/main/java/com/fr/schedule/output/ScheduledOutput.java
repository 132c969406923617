/*
 * Holds the output settings of a scheduled report task: a templated base file name, a description,
 * a target folder entry, the export formats and a list of follow-up file actions. The settings are
 * persisted through OBJECT_MAPPER, exchanged as JSON through createJSONConfig and analyzeJSON, and
 * partly kept as XML (name, description, repository and format only). At run time
 * exportReportFiles writes the workbook as a .cpr file, then dealWithOutputFiles adds .xls, .pdf
 * and .doc files as the format flags select, each registered as a FileEntry through a DAO session
 * and cached. Replacing the action list through setOutputFileActionList also deletes the previous
 * actions' rows.
 */
package com.fr.schedule.output;

import com.fr.base.FRContext;
import com.fr.base.ReflectionUtils;
import com.fr.base.TemplateUtils;
import com.fr.data.core.db.dml.Table;
import com.fr.data.core.db.tableObject.ColumnSize;
import com.fr.data.dao.CommonFieldColumnMapper;
import com.fr.data.dao.CompatiableIDFCMapper;
import com.fr.data.dao.FCValueMapper;
import com.fr.data.dao.FieldColumnMapper;
import com.fr.data.dao.ObjectTableMapper;
import com.fr.data.dao.PrimaryKeyFCMapper;
import com.fr.fs.cache.EntryCache;
import com.fr.fs.schedule.ScheduleContext;
import com.fr.fs.schedule.ScheduleLinkOutput;
import com.fr.general.ComparatorUtils;
import com.fr.general.DateUtils;
import com.fr.io.exporter.ExcelExporter;
import com.fr.io.exporter.PDFExporter;
import com.fr.io.exporter.WordExporter;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.main.page.PageRWorkBook;
import com.fr.main.page.PageWorkBook;
import com.fr.schedule.util.ScheduleConstants;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.platform.entry.FileEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Output settings of a scheduled task: exported file formats and the actions applied to the files.
 */
public class ScheduledOutput implements XMLable {

    public static final String XML_TAG = "ScheduleOutput";

    //For persistent
    public static final String TABLE_NAME = "fr_schedule_output";
    /**
     * Parent id given to the .xls, .pdf and .doc entries in dealWithOutputFiles; it is the same
     * value that folderEntryId holds when no folder is chosen.
     */
    public static final long HIDE_FILEENTRY_PARENTID = -1L;

    /**
     * Maps the persistent fields onto columns of TABLE_NAME: id is the integer primary key, the
     * format object is stored as a single integer through the value mapper below, and the action
     * list is kept in the listId column through CompatiableIDFCMapper.
     */
    public static final ObjectTableMapper OBJECT_MAPPER = new ObjectTableMapper(
            ScheduledOutput.class,
            new Table(TABLE_NAME),
            new FieldColumnMapper[]{
                    new PrimaryKeyFCMapper("id", Types.INTEGER, "id", new ColumnSize(20), false, true),
                    new CommonFieldColumnMapper("baseFileName", Types.VARCHAR, "base_name", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("description", Types.VARCHAR, "description", new ColumnSize(255), true),
                    new CommonFieldColumnMapper("folderEntryId", Types.INTEGER, "folderEntryId", new ColumnSize(20), true),
                    new CommonFieldColumnMapper("outputFileFormat", Types.INTEGER, "format", new ColumnSize(10), true, new FCValueMapper() {

                        /**
                         * Converts the stored value to an output file format.
                         */
                        public Object value2Field(Object value) {
                            // A null column value yields a default OutputFileFormat rather than
                            // null, so rows without a stored format still load with a usable
                            // format object.
                            if (value == null) {
                                return new OutputFileFormat();
                            }
                            OutputFileFormat format = new OutputFileFormat();
                            // The stored integer is copied into a fresh format object; a value
                            // that is not a Number fails this cast.
                            format.setFormat(((Number) value).intValue());
                            return format;
                        }

                        /**
                         * @param fieldValue the output file format
                         * @return value passed to dbms
                         */
                        public Object field2Value(Object fieldValue) {
                            // A null field is stored as the integer of a default OutputFileFormat,
                            // mirroring value2Field's null handling.
                            if (fieldValue == null) {
                                return new Integer(new OutputFileFormat().getFormat());
                            }
                            try {
                                // The private int field "format" is read by reflection because
                                // only the whole object is held here; if that read fails the error
                                // is logged and null is written to the column.
                                return ReflectionUtils.getPrivateFieldValue(fieldValue, "format");
                            } catch (Exception e) {
                                FRContext.getLogger().error(e.getMessage(), e);
                                return null;
                            }
                        }
                    }),
                    new CompatiableIDFCMapper(FileActionList.class, "outputFileActionList", Types.BIGINT, "listId", new ColumnSize(20), true)
            });

    private static final long serialVersionUID = 1L;
    
    /**
     * -1 marks an output that has no id assigned yet; the id is passed to ScheduleLinkOutput when
     * a .cpr entry is linked.
     */
    private long id = -1L;
    private String baseFileName;
    private String description;
    /**
     * -1 means no folder: createJSONConfig emits the key only when the value is above -1, and
     * exportReportFiles persists the .cpr entry only when it differs from -1.
     */
    private long folderEntryId = -1L;
    private OutputFileFormat outputFileFormat;
    private FileActionList outputFileActionList;
    /**
     * Starts as an empty repository, but the five-argument constructor replaces it with whatever
     * it is given, including null; writeXML and clone check for null.
     */
    private FileRepository fileRepository = new FileRepository();

    public ScheduledOutput() {
    }

    /**
     * The id and folderEntryId keep their -1 defaults here; only the name, description,
     * repository, format and action list are taken from the arguments.
     */
    public ScheduledOutput(String baseFileName, String description, FileRepository fileRepository, OutputFileFormat outputFileFormat, FileActionList outputFileActionList) {
        this.baseFileName = baseFileName;
        this.description = description;
        this.fileRepository = fileRepository;
        this.outputFileFormat = outputFileFormat;
        this.outputFileActionList = outputFileActionList;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("id", this.getId());
        jo.put("baseFileName", this.getBaseFileName());
        jo.put("description", this.getDescription());
        // The id is sent with a leading "0": a folderEntryId of 12 is emitted as the string "012".
        if(getFolderEntryId() > -1){
            jo.put("folderEntryId", new StringBuffer("0").append(getFolderEntryId()).toString());
        }
        // A missing format is reported as a default format, so the JSON always carries an
        // outputFileFormat object.
        OutputFileFormat format = this.getOutputFileFormat() == null ? new OutputFileFormat() : this.getOutputFileFormat();
        jo.put("outputFileFormat", format.createJSONConfig());

        //outputFileActionList
        if (this.getOutputFileActionList() != null) {
            // The list is synchronised first so the index loop below sees the email, FTP, class
            // and print actions that the list exposes through its typed getters.
            this.synFileActionList();
            JSONObject outputFileActionList = new JSONObject();
            // Each action is stored under a key fixed by its type; if two actions share a type,
            // put leaves the later one under that key, and actions of other types are not emitted.
            for(int i = 0; i < this.getOutputFileActionList().size(); i++){
                if(this.getOutputFileActionList().get(i) instanceof EmailNotification){
                    outputFileActionList.put("emailNotification", ((EmailNotification) this.getOutputFileActionList().get(i)).createJSONConfig());
                }
                else if(this.getOutputFileActionList().get(i) instanceof FTPTransmission){
                    outputFileActionList.put("ftpTransmission", ((FTPTransmission) this.getOutputFileActionList().get(i)).createJSONConfig());
                }
                else if(this.getOutputFileActionList().get(i) instanceof PrintRWorkbookAction){
                    outputFileActionList.put("printRWorkbookAction", ((PrintRWorkbookAction) this.getOutputFileActionList().get(i)).createJSONConfig());
                }
                else if(this.getOutputFileActionList().get(i) instanceof ClassOutputFileAction){
                    outputFileActionList.put("classOutputFileAction", ((ClassOutputFileAction) this.getOutputFileActionList().get(i)).createJSONConfig());
                }
            }
            jo.put("outputFileActionList", outputFileActionList);
        }
        return jo;
    }

    /**
     * Builds an output from front-end JSON; with an "id" it loads the stored row and overwrites
     * its fields, otherwise it starts a new object, and any JSONException is logged and turns the
     * result into null.
     */
    public static ScheduledOutput analyzeJSON(JSONObject jo) {
        try {
            ScheduledOutput scheduledOutput = null;
            // An empty object gives a default output without touching the DAO session.
            if (jo.length() == 0) {
                return new ScheduledOutput();
            }
            if (jo.has("id")) {
                // Loading the existing row keeps its persisted state, including its current action
                // list, which setOutputFileActionList below deletes before replacing.
                scheduledOutput = (ScheduledOutput)ScheduleContext.createDAOSession().load(ScheduledOutput.class,  jo.getLong("id"));
            }else {
                scheduledOutput = new ScheduledOutput();
            }
            String baseFileName = jo.getString("baseFileName");
            String description = jo.getString("description");
            // Without a "folderEntryId" key the value stays -1, so a folder chosen earlier on a
            // loaded row is cleared.
            long folderEntryId = -1L;
            if(jo.has("folderEntryId")){
                folderEntryId = jo.getLong("folderEntryId");
            }
            OutputFileFormat outputFileFormat = 
                OutputFileFormat.analyzeJSON(jo.getJSONObject("outputFileFormat"));
            // A fresh list is set even when the JSON carries no "outputFileActionList", so the
            // stored actions are removed in that case too.
            FileActionList fileActionLists = new FileActionList();
            if (jo.has("outputFileActionList")) {
                analysisOutputFileList(jo, fileActionLists);
            }
            scheduledOutput.setBaseFileName(baseFileName);
            scheduledOutput.setDescription(description);
            scheduledOutput.setFolderEntryId(folderEntryId);
            scheduledOutput.setOutputFileFormat(outputFileFormat);
            scheduledOutput.setOutputFileActionList(fileActionLists);
            return scheduledOutput;
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Reads the four optional action objects in a fixed order (email, FTP, print, class) and
     * appends each one present to the given list; absent keys add nothing.
     */
    private static void analysisOutputFileList(JSONObject jo, FileActionList fileActionLists) throws JSONException {
        EmailNotification immediateEN = null;
        FTPTransmission immediateFT = null;
        PrintRWorkbookAction immediatePRWA = null;
        ClassOutputFileAction immediateCOFA = null;
        JSONObject js = jo.getJSONObject("outputFileActionList");
        if(js.has("emailNotification")){
            immediateEN = EmailNotification.analyzeJSON(js.getJSONObject("emailNotification"));
            fileActionLists.addFileAction(immediateEN);
        }
        if(js.has("ftpTransmission")){
            immediateFT = FTPTransmission.analyzeJSON(js.getJSONObject("ftpTransmission"));
            fileActionLists.addFileAction(immediateFT);
        }
        if(js.has("printRWorkbookAction")){
            immediatePRWA = PrintRWorkbookAction.analyzeJSON(js.getJSONObject("printRWorkbookAction"));
            fileActionLists.addFileAction(immediatePRWA);
        }
        if(js.has("classOutputFileAction")){
            immediateCOFA = ClassOutputFileAction.analyzeJSON(js.getJSONObject("classOutputFileAction"));
            fileActionLists.addFileAction(immediateCOFA);
        }
    }

    /**
     * Export the report book.
     * @param book report book
     * @param fn file name of template
     * @param repository the stored path
     * @return The generated file array.
     */
    public File[] exportReportFiles(PageWorkBook book, String fn, File repository) throws Exception {
        // With no format configured nothing is written, not even the .cpr file, and an empty array
        // is returned.
        if (outputFileFormat == null) {
            return new File[0];
        }
        // The rendered name without normalisation is used only for the entry's display name; the
        // disk file name below comes from renderTpl and then has the characters in
        // fileNameForWindows stripped.
        String basefilename = TemplateUtils.render(baseFileName, Calculator.createCalculator());
        List<File> fileArrayList = new ArrayList<File>();
        File cpr = generateUnExsitFile(repository, fn, ".cpr",
        		fileNameForWindows(TemplateUtils.renderTpl(Calculator.createCalculator(), getBaseFileName())));
        // The cast requires the book to be a PageRWorkBook; any other PageWorkBook raises
        // ClassCastException before a file is written.
        OutputStream os = new FileOutputStream(cpr);
        ((PageRWorkBook) book).export(os);
        os.flush();
        os.close();
        // The .cpr file is always the first element of the returned array, followed by .xls, .pdf
        // and .doc in that order as enabled.
        fileArrayList.add(cpr);
        FileEntry cprentry = new FileEntry(basefilename + ".cpr", description, cpr.getAbsolutePath());
        // The parent id is set in every case, but the entry is saved only when a folder is chosen.
        cprentry.setParentId(folderEntryId);
        if(folderEntryId != -1){
            // The link between this output and the entry, and the cache update, happen only when
            // the save reports success, so a failed save leaves no link row.
            if (ScheduleContext.createDAOSession().saveOrUpdate(cprentry)) {
                ScheduleLinkOutput linkOutput = new ScheduleLinkOutput(this.id, cprentry.getId());
                ScheduleContext.createDAOSession().saveOrUpdate(linkOutput);
                EntryCache.cache(cprentry);
            }
        }
        dealWithOutputFiles(book, fn, repository, fileArrayList);
        return fileArrayList.toArray(new File[fileArrayList.size()]);
    }

    /**
     * Add a serious of converted-format file from paged workbook.
     *     
     * @param book page work book
     * @param fn File name
     * @param parentDir Output parent directory
     * @param fileArrayList Adding file into the list.
     * @throws Exception exception
     */
    private void dealWithOutputFiles(PageWorkBook book, String fn, File parentDir, List fileArrayList) throws Exception {
        // The name is rendered again here with fresh calculators, in the same way as
        // exportReportFiles, so the converted files share the naming rule of the .cpr file.
        String basefilename = TemplateUtils.render(baseFileName, Calculator.createCalculator());
        String normalizedFileName = fileNameForWindows(TemplateUtils.renderTpl(Calculator.createCalculator(), getBaseFileName()));
        // Each enabled format follows the same sequence: pick a free file, export, flush and
        // close, add it to the list, then save a FileEntry under HIDE_FILEENTRY_PARENTID and cache
        // it only if the save succeeds.
        if (outputFileFormat.isConvertToExcel()) {
            File excelFile = generateUnExsitFile(parentDir, fn, ".xls",
            		normalizedFileName);
            OutputStream excel = new FileOutputStream(excelFile);
            new ExcelExporter().export(excel, book);
            excel.flush();
            excel.close();
            fileArrayList.add(excelFile);
            FileEntry excelentry = new FileEntry(basefilename + ".xls", description, excelFile.getAbsolutePath());
            // Unlike the .cpr entry, these entries are saved whatever folderEntryId holds, always
            // under parent -1, and no ScheduleLinkOutput is created for them.
            excelentry.setParentId(HIDE_FILEENTRY_PARENTID);
            if (ScheduleContext.createDAOSession().saveOrUpdate(excelentry)) {
                EntryCache.cache(excelentry);
            }
        }
        if (outputFileFormat.isConvertToPdf()) {
            File pdfFile = generateUnExsitFile(parentDir, fn, ".pdf",
            		normalizedFileName);
            OutputStream pdf = new FileOutputStream(pdfFile);
            new PDFExporter().export(pdf, book);
            pdf.flush();
            pdf.close();
            fileArrayList.add(pdfFile);
            FileEntry pdfentry = new FileEntry(basefilename + ".pdf", description, pdfFile.getAbsolutePath());
            pdfentry.setParentId(HIDE_FILEENTRY_PARENTID);
            if (ScheduleContext.createDAOSession().saveOrUpdate(pdfentry)) {
                EntryCache.cache(pdfentry);
            }
        }
        if (outputFileFormat.isConvertToWord()) {
            File wordFile = generateUnExsitFile(parentDir, fn, ".doc",
            		normalizedFileName);
            OutputStream word = new FileOutputStream(wordFile);
            new WordExporter().export(word, book);
            word.flush();
            word.close();
            fileArrayList.add(wordFile);
            FileEntry wordentry = new FileEntry(basefilename + ".doc", description, wordFile.getAbsolutePath());
            wordentry.setParentId(HIDE_FILEENTRY_PARENTID);
            if (ScheduleContext.createDAOSession().saveOrUpdate(wordentry)) {
                EntryCache.cache(wordentry);
            }
        }
    }

    /**
     * @param id the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }
    
    /**
     * Set base file name.
     * @param baseFileName base file name
     */
    public void setBaseFileName(String baseFileName) {
        this.baseFileName = baseFileName;
    }

    /**
     * Base file name.
     * @return the file name of base
     */
    public String getBaseFileName() {
        return baseFileName;
    }

    /**
     * Set description.
     * @param description the description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Description.
     * @return the description
     */
    public String getDescription() {
        return description;
    }
    
    /**
     * @param folderEntryId the folderEntryId to set
     */
    public void setFolderEntryId(long folderEntryId) {
        this.folderEntryId = folderEntryId;
    }

    /**
     * @return the folderEntryId
     */
    public long getFolderEntryId() {
        return folderEntryId;
    }

    /**
     * Set file repository.
     * @param fileRepository File repository
     */
    public void setFileRepository(FileRepository fileRepository) {
        this.fileRepository = fileRepository;
    }

    /**
     * Get file repository.
     * @return the file repository
     */
    public FileRepository getFileRepository() {
        return fileRepository;
    }

    /**
     * Set output file format.
     * @param outputFileFormat output file format
     */
    public void setOutputFileFormat(OutputFileFormat outputFileFormat) {
        this.outputFileFormat = outputFileFormat;
    }

    /**
     * Get output file format.
     * @return the output file format
     */
    public OutputFileFormat getOutputFileFormat() {
        return this.outputFileFormat;
    }

    /**
     * Set output file action list.
     * @param outputFileActionList file list of output
     */
    public void setOutputFileActionList(FileActionList outputFileActionList) {
        // Before the list is replaced, every action in the old list is deleted by primary key
        // according to its type; actions of other types stay in the database. The check compares
        // id with 0, so an unsaved output with id -1 still runs the deletes when it already holds
        // a list.
        if (id != 0 && this.outputFileActionList != null) {
            for (int i = 0; i < this.outputFileActionList.size(); i++) {
                if (this.outputFileActionList.get(i) instanceof EmailNotification) {
                    EmailNotification em = (EmailNotification) this.outputFileActionList.get(i);
                    ScheduleContext.createDAOSession().deleteByPrimaryKey(EmailNotification.class, em.getId());
                } else if (this.outputFileActionList.get(i) instanceof FTPTransmission) {
                    FTPTransmission ftpt = (FTPTransmission) this.outputFileActionList.get(i);
                    ScheduleContext.createDAOSession().deleteByPrimaryKey(FTPTransmission.class, ftpt.getId());
                } else if (this.outputFileActionList.get(i) instanceof PrintRWorkbookAction) {
                    PrintRWorkbookAction prwa = (PrintRWorkbookAction)this.outputFileActionList.get(i);
                    ScheduleContext.createDAOSession().deleteByPrimaryKey(PrintRWorkbookAction.class, prwa.getId());
                }
                else if (this.outputFileActionList.get(i) instanceof ClassOutputFileAction) {
                    ClassOutputFileAction cofa = (ClassOutputFileAction)this.outputFileActionList.get(i);
                    ScheduleContext.createDAOSession().deleteByPrimaryKey(ClassOutputFileAction.class, cofa.getId());
                }
                }
            }
        // The new list is assigned after the deletes, so passing the same list instance deletes
        // its own actions' rows while keeping the objects.
        this.outputFileActionList = outputFileActionList;
    }

    /**
     * Get output file action list.
     * @return the file list of output
     */
    public FileActionList getOutputFileActionList() {
        return outputFileActionList;
    }

    /**
     * Passes the list's email, FTP, class and print actions back into its own add method, so that
     * code walking the list by index, such as createJSONConfig, also sees them; a null list is
     * left alone.
     */
    public void synFileActionList() {
        if (outputFileActionList != null) {
            outputFileActionList.add(outputFileActionList.getEmailNotification());
            outputFileActionList.add(outputFileActionList.getFtpTransmission());
            outputFileActionList.add(outputFileActionList.getClassOutputFileAction());
            outputFileActionList.add(outputFileActionList.getPrintRWorkbookAction());
        }
    }

    /**
     * If File exported already exists, generate a new file automatically.
     * @param parentDir The parent directory of file
     * @param fn The file name of page book
     * @param suffix The suffix
     * @param basename The file name based on
     * @return file whose filename does not exists.
     */
    private static File generateUnExsitFile(File parentDir, String fn, String suffix, String basename) {
        // The configured name is tried first; only when it is taken does the loop switch to the
        // template name plus a millisecond timestamp and a random number from 0 to 999, for
        // example fn_<timestamp>_417.xls, retrying until the name is free.
        File file = new File(parentDir, basename + suffix);
        while (file.exists()) {
            file = new File(parentDir, fn + "_" + DateUtils.getDate2AllIncludeSSS(new Date()) + "_" +
                    ScheduleConstants.RANDOM.nextInt(1000) + suffix);
        }
        return file;
    }
    
    /**
     * Read the xml.
     * @param reader xml reader
     */
    public void readXML(XMLableReader reader) {
        // Only baseFileName and description are read from attributes, and each is set only when
        // present, so a missing attribute keeps the current value; id, folderEntryId and the
        // action list are not part of the XML form.
        if (reader.isAttr()) {
            String baseFileName;
            if ((baseFileName = reader.getAttrAsString("baseFileName", null)) != null) {
                setBaseFileName(baseFileName);
            }

            String description;
            if ((description = reader.getAttrAsString("description", null)) != null) {
                setDescription(description);
            }
        } else if (reader.isChildNode()) {
            if ("FileRepository".equals(reader.getTagName())) {
                // Nested elements replace the repository or format with newly read objects; other
                // child tags are ignored.
                this.fileRepository = (FileRepository) reader.readXMLObject(new FileRepository());
            } else if ("OutputFileFormat".equals(reader.getTagName())) {
                this.outputFileFormat = (OutputFileFormat) reader.readXMLObject(new OutputFileFormat());
            } 
        }
    }

    /**
     * Write the xml.
     * @param writer xml writer
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the same subset that readXML reads: two attributes, then the repository and
        // format as nested elements when they are not null.
        writer.startTAG(XML_TAG)
                .attr("baseFileName", baseFileName)
                .attr("description", description);
        if (fileRepository != null) {
            fileRepository.writeXML(writer);
        }
        if (outputFileFormat != null) {
            outputFileFormat.writeXML(writer);
        }
        writer.end();
    }

    /**
     * @param obj the object to equal.
     * @return true if equals.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ScheduledOutput)) {
            return false;
        }

        ScheduledOutput other = (ScheduledOutput) obj;

        // Equality covers the name, description, repository, format and action list; id and
        // folderEntryId are not compared, so a stored row and an unsaved copy with the same
        // settings are equal.
        return ComparatorUtils.equals(this.baseFileName, other.baseFileName) &&
                ComparatorUtils.equals(this.description, other.description) &&
                ComparatorUtils.equals(this.fileRepository, other.fileRepository) &&
                ComparatorUtils.equals(this.outputFileFormat, other.outputFileFormat) &&
                ComparatorUtils.equals(this.outputFileActionList, other.outputFileActionList);
    }
    
    /**
     * Clone.
     * @return the object after cloning.
     * @throws CloneNotSupportedException
     */
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the fields as they are, so the three object fields are then replaced
        // with their own clones to keep the copy independent of this output.
        ScheduledOutput output = (ScheduledOutput) super.clone();
        if (fileRepository != null) {
            output.setFileRepository((FileRepository) fileRepository.clone());
        }
        if (outputFileFormat != null) {
            output.setOutputFileFormat((OutputFileFormat) outputFileFormat.clone());
        }
        if (outputFileActionList != null) {
            // The field is assigned directly, so no delete step runs against the list that
            // super.clone copied into output.
            output.outputFileActionList = (FileActionList) outputFileActionList.clone();
        }
        return output;
    }

    // trim the illegal chars
    private String fileNameForWindows(String filename){
    	filename = filename.replaceAll(":", "：");
    	// replaceAll takes a regular expression, which is why *, ?, | and the backslash are
    	// escaped while the other characters are given literally.
    	filename = filename.replaceAll("\\*", "");
    	filename = filename.replaceAll("\"", "");
    	filename = filename.replaceAll("/", "");
    	filename = filename.replaceAll("\\\\", "");
    	filename = filename.replaceAll(">", "");
    	filename = filename.replaceAll("<", "");
    	filename = filename.replaceAll("\\?", "");
    	filename = filename.replaceAll("\\|", "");
    	
    	return filename;
    }
}
