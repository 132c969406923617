package com.fr.form.ui;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.web.Repository;

import java.util.Iterator;

/**
 * A button that opens a menu of buttons.
 */
public abstract class MenuButton extends Button {

    /**
     * The text and icon name go to Button unchanged.
     */
    public MenuButton(String text, String iconName) {
        super(text, iconName);
    }

    public String getXType() {
        return "menubutton";
    }

    /**
     * The buttons of the menu, in order.
     */
    public abstract Button[] createMenuItems();

    /**
     * The configs of the menu's buttons.
     */
    protected JSONArray itemsJO(Repository repository) throws JSONException {
        JSONArray ja = new JSONArray();
        Button[] items = createMenuItems();
        // One calculator, the repository's, serves every menu item.
        Calculator cal = repository.getCalculator();
        // A null array from createMenuItems gives an empty array, not a failure.
        for (int i = 0; items != null && i < items.length; i++) {
            ja.put(items[i].createJSONConfig(repository, cal));
        }
        return ja;
    }

    /**
     * The keys that subclasses add to the button's config for its menu.
     */
    protected JSONObject createChildConfig(Repository repository) throws JSONException {
        return new JSONObject();
    }

    public JSONObject createJSONConfig(Repository repository, Calculator cal) throws JSONException {
        JSONObject jo = super.createJSONConfig(repository, cal);
        JSONObject child = createChildConfig(repository);
        // Keys from the child config are put after the button's own, so a subclass can replace any
        // key the button already set.
        for (Iterator it = child.keys(); it.hasNext(); ) {
            String key = (String) it.next();
            jo.put(key, child.get(key));
        }
        return jo;
    }
}
