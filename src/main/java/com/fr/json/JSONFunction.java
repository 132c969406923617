/*
 * Holds argument names and a body, and prints them as JavaScript function source so that a JSON
 * value can carry a function.
 */
package com.fr.json;

import com.fr.stable.StableUtils;

import java.util.Arrays;

/**
 * 从json的角度来看,是一个函数而已.
 *
 */
public class JSONFunction implements JSONString{
	
	private String [] args;
	private String statement;
	
	public JSONFunction(String[] args, String statement) {
		this.args = args;
		this.statement = statement;
	}

	public String toJSONString() {
		return this.toJSONString(true);
	}
	
    public String toString(){
        return toJSONString();
    }
	
	public String toJSONString(boolean anonymous) {
		if (anonymous) {
			String statementHead = new StringBuffer()
					.append("function(")
					.append(StableUtils.join(Arrays.asList(args), ","))
					.append(")")
					.toString();
			// With args a and b and the body return a+b; the text is function(a,b){, then the body
			// on its own line, then a closing brace.
			return new StringBuffer()
					.append(statementHead)
					.append("{\n")
					.append(statement)
					.append("\n}")
					.toString();
		} else {
			return this.toString();
		}
	}
}
