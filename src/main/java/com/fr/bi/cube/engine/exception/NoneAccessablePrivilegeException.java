/*
 * Unchecked exception carrying no message, cause or extra fields of its own.
 */
package com.fr.bi.cube.engine.exception;

/***
 * 权限异常
 */
public class NoneAccessablePrivilegeException extends RuntimeException {
    private static final long serialVersionUID = -65936786429263744L;
}
