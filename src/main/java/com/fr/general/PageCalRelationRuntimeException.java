package com.fr.general;

/**
 * Thrown when a calculation needs the page relations (page number, total pages) before the pages
 * are known, so the caller has to calculate again once paging is done.
 */
public class PageCalRelationRuntimeException extends RuntimeException {

	/**
	 * Unchecked, so it passes up through calculation code that declares no exceptions.
	 */
	public PageCalRelationRuntimeException() {
		super();
	}

	public PageCalRelationRuntimeException(String message) {
		super(message);
	}
}
