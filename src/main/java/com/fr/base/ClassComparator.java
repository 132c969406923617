/*
 * Sorts by delegating to a Comparator whose class is named by a string, so the ordering can be
 * stored in XML as just that name. The first compare call creates the instance by reflection and
 * caches it. The cache is transient and clone does not copy it, so after deserialization or
 * cloning it is rebuilt from the name. readXML and writeXML keep the name in a ClassComparatorAttr
 * element.
 */
package com.fr.base;

import com.fr.general.GeneralUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Comparator;

/**
 * 通过类名比较的排序 
 *
 */
public class ClassComparator implements FComparator, XMLable {
    
	private String className = "";
    /**
     * Cache for the instance built from className; null until the first compare.
     */
    transient private Comparator comparator = null;

    
    /**
     * 构造函数，适用于XML读取
     */
    public ClassComparator() {
    }

    public ClassComparator( String className ) {
        this.className = className;
    }

    /**
     * 得到类名
     *
     * @return 类名
     */
    public String getClassName() {
        return className;
    }

    /**
     * 设置类名
     *
     * @param className 类名
     */
    public void setClassName( String className ) {
        this.className = className;
    }

    /**
     * 将o1和o2进行比较比较,得出比较结果
     *
     * @param o1 第一个被比较对象
     * @param o2 第二个被比较对象
     * @return 如果o1==o2返回0
     *         如果o1&lt;o2返回负值
     *         如果o1&gt;o2返回正值
     */
    public int compare( Object o1, Object o2 ) {
        if( comparator == null ) {
            try {
                // The named class needs a no-argument constructor and must implement Comparator;
                // otherwise the error is logged and the field stays null.
                comparator = (Comparator) GeneralUtils.classForName( className ).newInstance();
            } catch( Exception e ) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return comparator.compare( o1, o2 );
    }

    /**
     * toString函数
     *
     * @return 字符串描述
     */
    public String toString() {
        return "ClassComparator[Class:" + getClassName() + "]";
    }
    
    public Object clone() throws CloneNotSupportedException  {
    	return new ClassComparator(getClassName());
    }

    /**
     * @param reader xml Reader
     */
    public void readXML( XMLableReader reader ) {
        if( reader.isChildNode() ) {
            String name = reader.getTagName();
            if( name.equals( "ClassComparatorAttr" ) ) {
            	String className;
                // A missing className attribute leaves the current name in place.
                if((className=reader.getAttrAsString("className",null))!=null){
                    this.setClassName(className);
                }
            }
        }
    }


    /**
     *
     * @param writer xml输出流
     */
    public void writeXML( XMLPrintWriter writer ) {
        writer.startTAG( "ClassComparatorAttr" )
                .attr( "className", getClassName() )
                .end();
    }
}
