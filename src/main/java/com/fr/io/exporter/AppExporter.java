package com.fr.io.exporter;

import com.fr.main.result.ResultWorkBook;
import com.fr.page.pageset.PageSet;

import java.io.OutputStream;

/**
 * Writes either a computed ResultWorkBook or an already paginated PageSet to a stream; an
 * implementation may throw for an overload it does not support.
 */
public interface AppExporter extends Exporter {
    /**
     * AppExporter类型的实现类应实现该方法，将WorkBook导出为所需文件
     * @param out 待生成的文件的OutputStream
     * @param workBook 用于生成的WorkBook
     * @throws Exception
     */
    public void export(OutputStream out, ResultWorkBook workBook) throws Exception;

    /**
     * AppExporter类型的实现类应实现该方法，将PageSet导出为所需文件
     * @param out 待生成的文件的OutputStream
     * @param pageSet 用于生成的PageSet
     * @throws Exception
     */
    public void export(OutputStream out, PageSet pageSet) throws Exception;
}
