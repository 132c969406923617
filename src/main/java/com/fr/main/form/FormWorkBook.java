package com.fr.main.form;

import com.fr.main.result.ResultWorkBook;

/**
 * 表单的结果工作簿.
 */
public interface FormWorkBook extends ResultWorkBook {
}
