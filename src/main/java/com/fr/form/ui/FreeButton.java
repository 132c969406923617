/*
 * Button that can carry its own look: backgrounds for the normal, hover and pressed states, a
 * font, an icon, a toggle flag and a group name. isCustomStyle switches the client type between
 * "freebutton" and "button" and decides whether backgrounds and icon reach the JSON config, while
 * font, toggle and group are sent either way. readXML and writeXML mirror each other element by
 * element, and reading an "initial" background also turns custom style on. Two copies of a loaded
 * template are used to spot one listener script and swap in another.
 */
package com.fr.form.ui;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Icon;
import com.fr.base.TemplateUtils;
import com.fr.base.background.ImageBackground;
import com.fr.form.base.Listener;
import com.fr.general.Background;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRFont;
import com.fr.js.JavaScriptImpl;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLObject;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.BaseHTMLWriterUtils;

public class FreeButton extends Button {

    /**
     * Set only from the initial image background's dimensions; they stay 0 otherwise.
     */
    private int buttonWidth, buttonHeight;

    protected Background initialBackground;
    protected Background overBackground;
    protected Background clickBackground;
    protected FRFont font;
    protected boolean toggle;
    protected String group;

    protected boolean isCustomStyle;
    
    /**
     * Read once at class load as GBK text; FTPLT is the same text with carriage returns removed,
     * so a script matches whichever line endings it was saved with.
     */
    private static final String FTPL =  TemplateUtils.readTemplate2String("/com/fr/report/web/button/form/formsubmitbutton_old.tpl", "GBK");
    private static final String FTPLT = FTPL.replaceAll("\\r", "");

    public FreeButton() {
    }

    public FreeButton(String text) {
        super(text);
    }

    /**
     * Copies the plain button fields and adds each of btn's listeners in order; the custom style
     * fields keep their defaults.
     */
    public FreeButton(Button btn) {
        this.text = btn.text;
        this.widgetName = btn.widgetName;
        this.disabled = btn.disabled;
        this.invisible = btn.invisible;
        this.hotkeys = btn.hotkeys;
        this.iconName = btn.iconName;
        for (int i = 0; i < btn.getListenerSize(); i++) {
            addListener(btn.getListener(i));
        }
    }

    @Override
    public String getXType() {
        return isCustomStyle ? "freebutton" : "button";
    }

    public FreeButton getCustomButton() {
        return this;
    }

    /**
     * Copies the look of another button but not its text, name or isCustomStyle flag.
     */
    public void setCustomButton(FreeButton freeButton) {
        this.initialBackground = freeButton.initialBackground;
        this.overBackground = freeButton.overBackground;
        this.clickBackground = freeButton.clickBackground;
        this.iconName = freeButton.iconName;
        this.font = freeButton.font;
        this.toggle = freeButton.toggle;
        this.group = freeButton.group;
    }

    public void setCustomStyle(boolean customStyle) {
        isCustomStyle = customStyle;
    }

    public boolean isCustomStyle() {
        return isCustomStyle;
    }

    public Background getInitialBackground() {
        return initialBackground;
    }


    public void setInitialBackground(Background initialBackground) {
        this.initialBackground = initialBackground;
        // An image background also sizes the button to the image; setButtonSize drops non-positive
        // sizes, such as the -1 java.awt.Image reports while its size is not yet known.
        if (initialBackground instanceof ImageBackground && ((ImageBackground) initialBackground).getImage() != null) {
            setButtonSize(((ImageBackground) initialBackground).getImage().getWidth(null),
                    ((ImageBackground) initialBackground).getImage().getHeight(null));
        }
    }

    private void setButtonSize(int width, int height) {
        if (width > 0 && height > 0) {
            this.buttonWidth = width;
            this.buttonHeight = height;
        }
    }

    public Background getOverBackground() {
        return overBackground;
    }

    public void setOverBackground(Background overBackground) {
        this.overBackground = overBackground;
    }

    public Background getClickBackground() {
        return clickBackground;
    }

    public void setClickBackground(Background clickBackground) {
        this.clickBackground = clickBackground;
    }

    public int getButtonWidth() {
        return buttonWidth;
    }

    public int getButtonHeight() {
        return buttonHeight;
    }

    public FRFont getFont() {
        return font;
    }

    public void setFont(FRFont font) {
        this.font = font;
    }

    public boolean isToggle() {
        return toggle;
    }

    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public JSONObject createJSONConfig(Repository ri, Calculator c) throws JSONException {
        JSONObject jo = super.createJSONConfig(ri, c);
        if (isCustomStyle) {
            jo.put("isCustomStyle", isCustomStyle);
            if (initialBackground != null) {
                jo.put("initial", BaseHTMLWriterUtils.jsonBackground(initialBackground, ri));
            }
            if (overBackground != null) {
                jo.put("over", BaseHTMLWriterUtils.jsonBackground(overBackground, ri));
            }
            if (clickBackground != null) {
                jo.put("click", BaseHTMLWriterUtils.jsonBackground(clickBackground, ri));
            }
            if (iconName != null) {
                // If the icon cannot be prepared, the CloneNotSupportedException is swallowed and
                // the icon key is left out.
                try {
                    Icon icon = WidgetManager.getInstance().getIconManager().getIcon(iconName);
                    jo.put("icon", BaseHTMLWriterUtils.jsonBackground(new ImageBackground(icon.getImage()), ri));
                } catch (CloneNotSupportedException ex1) {
                }
            }
        }

        if (font != null) {
            jo.put("decoration", Label.decorationStr(font));
            jo.put("color", StableUtils.javaColorToCSSColor(font.getForeground()));
            // Font size is scaled for the repository's resolution; bold is sent as weight 600.
            jo.put("fontsize", font.getShowSize(ri.getResolution()));
            if (font.isBold()) {
                jo.put("fontweight", "600");
            }
            if (font.isItalic()) {
                jo.put("fontstyle", "italic");
            }
            if (StringUtils.isNotEmpty(font.getFontName())) {
                jo.put("fontfamily", font.getFontName());
            }
        }
        // isToggle is always present in the config, even when false.
        jo.put("isToggle", toggle);
        if (StringUtils.isNotEmpty(group)) {
            jo.put("group", group);
        }
        return jo;
    }

    public Background readBackground(XMLableReader reader) {
        // The anonymous holder reads the nested Background child of the current element; the
        // result is null when there is none.
        XMLObject readObj = new XMLObject(null) {
            public void readXML(XMLableReader reader) {
                if (reader.isChildNode()) {
                    if ("Background".equals(reader.getTagName())) {
                        obj = BaseXMLUtils.readBackground(reader);
                    }
                }
            }
        };
        reader.readXMLObject(readObj);
        return (Background) readObj.getObject();
    }

    @Override
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("initial")) {
                this.setInitialBackground(readBackground(reader));
                // An initial background marks the button as custom styled even without an
                // isCustomType element.
                isCustomStyle = true;
            } else if (tagName.equals("over")) {
                overBackground = readBackground(reader);
            } else if (tagName.equals("click")) {
                clickBackground = readBackground(reader);
            } else if (tagName.equals("FRFont")) {
                font = BaseXMLUtils.readFRFont(reader);
                // Fonts from XML before the 7.0 format are scaled to three quarters, so size 12
                // becomes 9.
                if (!reader.getXMLVersion().isAfterREPORT_REFECT_FOR7_0_XML_VERSION()) {
                    font = font.applySize(font.getSize() * 3 / 4);
                }
            } else if (tagName.equals("isToggle")) {
                toggle = reader.getAttrAsBoolean("isToggle", false);
            } else if (tagName.endsWith("isCustomType")) {
                isCustomStyle = reader.getAttrAsBoolean("isCustomType", false);
            } else if (tagName.equals("group")) {
                group = reader.getAttrAsString("group", null);
            } else if (tagName.equals("text")) {
                text = reader.getAttrAsString("text", null);
            }
        }
    }

    /**
     * When a listener's JavaScript equals the formsubmitbutton_old template text, with or without
     * carriage returns, its content is replaced by the formsubmitbutton template.
     */
    protected void dealWithListener4Compatiable(Listener listener){
		if(listener != null && listener.getAction() instanceof JavaScriptImpl){
			JavaScriptImpl action = (JavaScriptImpl) listener.getAction();
			if(isNotEmptyJS(action)){
				action.setContent(TemplateUtils.readTemplate2String("/com/fr/report/web/button/form/formsubmitbutton.tpl", "GBK"));
			}
		}
	}

    /**
     * True only for a non-blank script equal to one of the two forms of the formsubmitbutton_old
     * template.
     */
    private boolean isNotEmptyJS(JavaScriptImpl action){
        return action != null && StringUtils.isNotBlank(action.getContent())
                && (ComparatorUtils.equals(FTPLT, action.getContent())
                    || ComparatorUtils.equals(FTPL, action.getContent()));
    }

    @Override
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        if (this.initialBackground != null) {
            writer.startTAG("initial");
            BaseXMLUtils.writeBackground(writer, this.initialBackground);
            writer.end();
        }
        if (this.overBackground != null) {
            writer.startTAG("over");
            BaseXMLUtils.writeBackground(writer, this.overBackground);
            writer.end();
        }
        if (this.clickBackground != null) {
            writer.startTAG("click");
            BaseXMLUtils.writeBackground(writer, this.clickBackground);
            writer.end();
        }
        if (font != null) {
            BaseXMLUtils.writeFRFont(writer, font);
        }
        // Flags are written only when true, and readXML takes false when the element is absent.
        if (isCustomStyle) {
            writer.startTAG("isCustomType").attr("isCustomType", isCustomStyle).end();
        }
        if (toggle) {
            writer.startTAG("isToggle").attr("isToggle", toggle).end();
        }
        if (StringUtils.isNotEmpty(group)) {
            writer.startTAG("group").attr("group", group).end();
        }
    }

    /**
     * Compares text here as well as whatever Button.equals checks; buttonWidth, buttonHeight and
     * isCustomStyle are not compared.
     */
    public boolean equals(Object obj) {
        return obj != null
                && obj instanceof FreeButton
                && super.equals(obj)
                && ComparatorUtils.equals(initialBackground, ((FreeButton) obj).initialBackground)
                && ComparatorUtils.equals(overBackground, ((FreeButton) obj).overBackground)
                && ComparatorUtils.equals(clickBackground, ((FreeButton) obj).clickBackground)
                && ComparatorUtils.equals(font, ((FreeButton) obj).font)
                && ComparatorUtils.equals(text, ((FreeButton) obj).text)
                && toggle == ((FreeButton) obj).toggle
                && ComparatorUtils.equals(group, ((FreeButton) obj).group);
    }
}
