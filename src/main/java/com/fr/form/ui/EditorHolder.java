package com.fr.form.ui;

/**
 * A widget that takes a value given to it as it is, rather than converted from a raw value.
 */
public interface EditorHolder {

    /**
     * Has the same signature as DataControl.setWidgetValue, so a class implementing both needs one
     * method.
     */
    public void setWidgetValue(WidgetValue widgetValue);
}
