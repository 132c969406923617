/*
 * Maps a list to one comma-joined string and back. For example, [a, b] becomes "a,b,", and
 * splitting drops the trailing empty part, so it reads back as [a, b]. An empty string gives an
 * empty list, null gives an empty list, and any other object is wrapped as one element.
 */
package com.fr.process.pdl.task;

import com.fr.data.dao.FCValueMapper;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class StringListMapper implements FCValueMapper {

    public Object field2Value(Object obj) {
        List v = (List) obj;
        StringBuffer sb = new StringBuffer();
        for (Object o : v) {
            sb.append(o).append(",");
        }
        return sb.toString();
    }

    public Object value2Field(Object obj) {
        java.util.List list = new LinkedList();
        if (obj instanceof String) {
            if (((String) obj).length() > 0) {
                list.addAll(Arrays.asList(((String) obj).split(",")));
            }
        }
        else if (obj != null) {
            list.add(obj);
        }
        return list;
    }

}
