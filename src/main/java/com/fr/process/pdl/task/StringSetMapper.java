/*
 * The set counterpart of StringListMapper. Joined order follows the set's iteration order,
 * duplicates collapse on reading, "" and null give an empty set, and any other non-string object
 * is wrapped.
 */
package com.fr.process.pdl.task;

import com.fr.data.dao.FCValueMapper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class StringSetMapper implements FCValueMapper {

	public Object field2Value(Object obj) {
		Set v = (Set) obj;
		StringBuffer sb = new StringBuffer();
		for (Object o : v) {
			sb.append(o).append(",");
		}
		return sb.toString();
	}

	public Object value2Field(Object obj) {
		java.util.Set set = new HashSet();
		if (obj instanceof String) {
			if (((String) obj).length() > 0) {
				set.addAll(Arrays.asList(((String) obj).split(",")));
			}
		} else if (obj != null) {
			set.add(obj);
		}
		// 不管是上面的String 还是 其它的类型 都返回一个set.
		return set;
	}

}
