/*
 * Detects whether web.xml maps the msi extension to its MIME type and records the result in
 * ConfigManager's include flag. loadData runs the check and then exposes the flag. store only
 * re-runs the check and persists ConfigManager, so no submitted value is read.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ChartChromeSetDataModel extends ServerDataModel{

    protected void loadData(PlatFormData formData) throws JSONException {
        this.testInXMLHasMSI();
        formData.put("isIncludeWebString", ConfigManager.getInstance().isIncludeString());
    }

    protected void store(PlatFormData formData) throws Exception {
        this.testInXMLHasMSI();
        FRContext.getCurrentEnv().writeResource(ConfigManager.getInstance());
    }

    private void testInXMLHasMSI(){
        try {
            // The file is read through the current environment. Any failure there falls to the
            // outer catch, and the flag keeps its previous value.
            InputStream stream = FRContext.getCurrentEnv().readBean("web.xml", "");//xml流
            InputStreamReader sReader = new InputStreamReader(stream);
            BufferedReader reader = new BufferedReader(sReader);
            String line = "";
            String string = "";
            try {
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, so a tag split across lines still
                    // becomes one contiguous string.
                    string = string + line;
                }
            } catch (IOException ioe) {
                FRContext.getLogger().error("Reader Failed : " + ioe.getMessage(), ioe);
            }
            String mmString = "mime-mapping";
            String extName = "<extension>msi</extension>";
            String mimeName = "<mime-type>application/x-msi</mime-type>";
            String endString = "</mime-mapping>";

            int beginIndex = string.indexOf(mmString);
            int extIndex = string.indexOf(extName);
            int mimeIndex = string.indexOf(mimeName);
            int endIndex = string.indexOf(endString);
            // The flag is true only when the four markers appear in this order. Example: begin 10,
            // ext 40, mime 70 and end 110 give true. Each indexOf finds only the first occurrence,
            // so a closing tag at 30 from an earlier mapping gives false.
            boolean partTag = (-1 < beginIndex) && (beginIndex < extIndex) && (extIndex < mimeIndex) && (mimeIndex < endIndex);
            ConfigManager.getInstance().setIncludeString(partTag);
        } catch (Exception ioe){
            // Any exception, including a missing file, is logged, and the include flag is left as
            // it was.
            FRContext.getLogger().error("No File : " + ioe.getMessage(), ioe);
        }
    }
}
