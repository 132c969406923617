package com.fr.web.platform.dataModel;

import com.fr.general.data.TableDataException;

/**
 * 平台配置中间信息保存上uo，需要做修改,后台只需要保存中间信息即可.
 */
public interface FormSubmitJob {
	
	
    /**
     * 保存修改数据.
     *  
     * @param rowIndex 索引
     * @param columnIndex 列
     * @param aValue 值
     */
	void setValueAt(int rowIndex, int columnIndex, Object aValue)
		throws TableDataException;
	
	
    /**
     * 将中间数据formsubmitdata保存上uo.
     */
	void store() throws Exception;

       
}
