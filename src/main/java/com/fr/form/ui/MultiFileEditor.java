package com.fr.form.ui;

import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

/**
 * A file upload box that takes several files; the cell keeps them as attachments.
 */
public class MultiFileEditor extends FileEditor {

    public String getXType() {
        return "multifile";
    }

    public JSONObject createJSONConfig(Repository ri, Calculator c) throws JSONException {
        // The same config as a single file box plus "multiple": true.
        return super.createJSONConfig(ri, c).put("multiple", true);
    }

    public boolean equals(Object obj) {
        // A plain FileEditor with the same settings is not equal to this one.
        return obj instanceof MultiFileEditor && super.equals(obj);
    }
}
