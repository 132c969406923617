/*
 * Maps keys to display values through two parallel arrays of equal length, looked up by linear
 * search. Entries are exposed through an iterator of MV pairs and persisted as Dict nodes under
 * CustomDictAttr. customify copies the entries of any other Dictionary into a new instance.
 */
package com.fr.data.impl;

import com.fr.data.AbstractDict;
import com.fr.data.Dictionary;
import com.fr.data.core.DataUtils;
import com.fr.data.core.DataXMLUtils;
import com.fr.general.ComparatorUtils;
import com.fr.script.Calculator;
import com.fr.stable.ArrayUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 定制字典
 */
public class CustomDictionary extends AbstractDict {
    /**
     * Parallel arrays: values[i] is the value shown for keys[i].
     */
    protected Object[] keys, values;

    public CustomDictionary() {
        keys = new Object[]{};
        values = new Object[]{};
    }

    public CustomDictionary(Object[] keys, Object[] values) {
        setKV(keys, values);
    }

    public void setKV(Object[] keys, Object[] values) {
        // Arrays of different lengths are ignored and the current arrays stay in place, which
        // keeps the parallel-array rule.
        if (ArrayUtils.isSameLength(keys, values)) {
            this.keys = keys;
            this.values = values;
        }
    }

    public int size() {
        return this.keys.length;
    }

    public Object[] keys() {
        return this.keys;
    }

    public Object[] values() {
        return this.values;
    }

    public Object getKey(int i) {
        return this.keys[i];
    }

    public Object getValue(int i) {
        return this.values[i];
    }

    public Object get(Object obj, Calculator cal) {
        // A linear scan in which the first equal key wins, so with duplicate keys the later
        // entries are never returned; an absent key gives null, and the calculator is not used.
        for (int i = 0, s = size(); i < s; i++) {
            if (ComparatorUtils.equals(keys[i], obj)) {
                return values[i];
            }
        }
        return null;
    }

    public boolean equals(Object obj) {
        return (obj instanceof CustomDictionary)
                && super.equals(obj)
                && ComparatorUtils.equals(((CustomDictionary) obj).keys, keys)
                && ComparatorUtils.equals(((CustomDictionary) obj).values, values);
    }

    public Iterator entrys(Calculator cal) {
        return new EntryIterator();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();

            // Both the CustomDictAttr and CustomMapAttr tags are accepted, and inside them both
            // Dict and CustomMap entries; each key and value are added together, so the two lists
            // stay the same length.
            if ("CustomDictAttr".equals(tagName) || "CustomMapAttr".equals(tagName)) {
                final java.util.List keyList = new ArrayList();
                final java.util.List valueList = new ArrayList();

                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            String tagName = reader.getTagName();

                            if ("Dict".equals(tagName) || "CustomMap".equals(tagName)) {
                                Object key = DataUtils.readDictObject(reader.getAttrAsString("key", null));
                                Object value = DataUtils.readDictObject(reader.getAttrAsString("value", null));
                                keyList.add(key);
                                valueList.add(value);
                            }
                        }
                    }
                });
                // The previous contents are replaced entirely, with empty arrays when no entries
                // were found.
                this.keys = keyList.toArray();
                this.values = valueList.toArray();
            } else if ("Condition".equals(tagName)) {
                setCondition(DataXMLUtils.readCondition(reader));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Output always uses the CustomDictAttr and Dict tag names, whichever names were read.
        writer.startTAG("CustomDictAttr");
        for (int i = 0, s = size(); i < s; i++) {
            writer.startTAG("Dict")
                    .attr("key", DataUtils.writeDictObject(keys[i]))
                    .attr("value", DataUtils.writeDictObject(values[i]))
                    .end();
        }
        writer.end();
        if (condition != null) DataXMLUtils.writeXMLCondition(writer, condition);
    }

    public String toString() {
        return new StringBuffer().append("CustomDict").append("[DictSize:").append(size()).append("]").toString();
    }

    public Object clone() throws CloneNotSupportedException {
        // Returns the parent's clone; the key and value arrays are not copied here.
        return super.clone();
    }

    private class EntryIterator implements Iterator {
        private int next = 0;

        public boolean hasNext() {
            return this.next < size();
        }

        /**
         * Calling next past the end fails with an array index exception, because hasNext is not
         * checked again here.
         */
        public Object next() {
            MV mv = new MV(keys[this.next], values[this.next]);
            this.next++;
            return mv;
        }

        /**
         * Does nothing, so entries cannot be removed through the iterator.
         */
        public void remove() {
        }
    }

    /**
     * 定制化Dictionary.
     *
     * @param dict Dictinoary
     */
    public static CustomDictionary customify(Dictionary dict) {
        java.util.List keyList = new ArrayList();
        java.util.List valueList = new ArrayList();

        if (dict != null) {
            // A fresh calculator is created to list the source's entries; a null dictionary yields
            // an empty result.
            for (Iterator itr = dict.entrys(com.fr.script.Calculator.createCalculator()); itr.hasNext(); ) {
                MV mv = (MV) itr.next();
                keyList.add(mv.getModel());
                valueList.add(mv.getView());
            }
        }
        return new CustomDictionary(keyList.toArray(), valueList.toArray());
    }
}
