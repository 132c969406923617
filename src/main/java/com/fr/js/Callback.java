package com.fr.js;

/**
 * 返回回调函数
 */
public interface Callback
{
    /**
     * 获取回掉的JS
     * @return 回掉的JS
     */
    public JavaScript getCallBack();

}
