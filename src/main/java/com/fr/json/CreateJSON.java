/*
 * Declares a producer of a JSONObject that may fail with any exception.
 */
package com.fr.json;

public interface CreateJSON {

		public JSONObject createJSON()throws Exception;

	
}
