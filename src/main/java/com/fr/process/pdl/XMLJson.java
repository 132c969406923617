package com.fr.process.pdl;

import com.fr.json.TransJSON;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLWriter;

/**
 * 该类用于保存流程的xml 与json格式可以相互转换
 */
public interface XMLJson extends XMLReadable,XMLWriter,TransJSON{

}
