/*
 * Unchecked wrapper that carries a cause together with its log declaration and duration details.
 * The message, stack-trace and printing methods all delegate to the cause, so the wrapper reports
 * and prints exactly as the wrapped throwable does.
 */
package com.fr.general;

import java.io.PrintStream;
import java.io.PrintWriter;

public class LogPackedException extends RuntimeException {

    private LogDeclare declare;
    private LogDuaration duaration;

    /**
     * Protected, so only subclasses and classes in this package create it. A null cause makes
     * every delegating method throw NullPointerException.
     */
    protected LogPackedException(Throwable cause, LogDeclare declare, LogDuaration duaration) {
        super(cause);

        this.declare = declare;
        this.duaration = duaration;
    }

    public LogDeclare getLogDeclare() {
        return declare;
    }

    public LogDuaration getLogDuaration() {
        return duaration;
    }

    public String getLocalizedMessage() {
        return getCause().getLocalizedMessage();
    }

    public String getMessage() {
        return getCause().getMessage();
    }

    /**
     * Returns the cause's frames, so the place where the wrapper was created never shows up in
     * traces.
     */
    public StackTraceElement[] getStackTrace() {
        return getCause().getStackTrace();
    }

    public void printStackTrace() {
        getCause().printStackTrace();
    }

    public void printStackTrace(PrintStream s) {
        getCause().printStackTrace(s);
    }

    public void printStackTrace(PrintWriter s) {
        getCause().printStackTrace(s);
    }


}
