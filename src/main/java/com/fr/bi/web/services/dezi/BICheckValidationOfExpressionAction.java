/*
 * Checks whether a formula put together by the client can be evaluated, and answers with the plain
 * text valid or invalid. The expression parameter is a JSON array of pieces that are joined into
 * one string and given to a new Calculator.
 */
package com.fr.bi.web.services.dezi;

import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BICheckValidationOfExpressionAction extends AbstractBIDeziAction {

    @Override
    public String getCMD() {
        return "check_validation_of_expression";
    }

    @Override
    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        JSONArray targets_json = new JSONArray(WebUtils.getHTTPRequestParameter(req, "expression"));
        StringBuffer sql = new StringBuffer();
        for (int i = 0; i < targets_json.length(); i++) {
            JSONObject jo = targets_json.getJSONObject(i);
            // Block pieces become the constant 1, so pieces of value "(", a block, and value "+2)"
            // join to "( 1 +2)".
            if (jo.getBoolean("isBlock")) {
                sql.append(" 1 ");
            } else {
                sql.append(jo.getString("value"));
            }
        }
        Calculator calculator = Calculator.createCalculator();

        // Only a null result counts as invalid. If evalValue throws, the exception leaves
        // actionCMD and neither word is written.
        if(calculator.evalValue(sql.toString()) == null){
            WebUtils.printAsString(res, "invalid");
        }else {
            WebUtils.printAsString(res, "valid");
        }

    }

}
