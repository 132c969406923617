package com.fr.general;

import com.fr.stable.StringUtils;

/**
 * 该异常用于企业版功能在普通环境下提供的接口，如果调用该接口，则抛出该异常。
 */
public class RegistEditionException extends RuntimeException {
	private boolean isAjax = false;// 标识该方法是否为Ajax
	private VT4FR.FUNC func;// 使用的功能标识
	public RegistEditionException(VT4FR.FUNC func) {
		this(func, false);
	}
	
	/**
	 * 构造函数
	 * @param func 使用的功能标识
	 * @param isAjax 是否为Ajax
	 */
	public RegistEditionException(VT4FR.FUNC func, boolean isAjax) {
		// An empty detail adds no suffix to the message.
		this(func, isAjax, "");
	}

	
	/**
	 * 构造函数
	 * @param func 使用的功能标识
	 * @param isAjax 是否为Ajax
	 * @param detail 需要返回客户端的提示信息
	 */
	public RegistEditionException(VT4FR.FUNC func, boolean isAjax, String detail) {
		// Message is the localized notice, two em dashes, the function name, and then ", detail"
		// only when detail is not blank. For example, detail "x" ends the message with "——FUNC,
		// x".
		super(Inter.getLocText("You_are_using_unregisted_function")+"\u2014\u2014"+func.toString()+(StringUtils.isBlank(detail)?"":(", "+detail)));
		this.func = func;
		this.isAjax = isAjax;
	}
	
	/**
	 * 该功能依赖的方法是否是Ajax形式的
	 * @return 若为Ajax请求，则返回true，否则返回false
	 */
	public boolean isAjax() {
		return this.isAjax;
	}
	
	/**
	 * 返回该异常所依赖的独立功能
	 * @return 独立功能
	 */
	public VT4FR.FUNC getFUNC() {
		return this.func;
	}
}
