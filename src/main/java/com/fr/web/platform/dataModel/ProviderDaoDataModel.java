/*
 * Maps a database-backed authentication provider to and from flat keys. These are the user table
 * with its user name and password fields, the role table with its user name and role fields, and a
 * password validator code with an optional class name. Loading reads the current provider and
 * fills every key with null when it is not a DaoAuthenticationProvider. Storing builds a new
 * provider from the keys, installs it in PrivilegeManager and writes the manager through the
 * current Env.
 */
package com.fr.web.platform.dataModel;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.privilege.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.privilege.providers.dao.ClassPasswordValidator;
import com.fr.privilege.providers.dao.DaoAuthenticationProvider;
import com.fr.privilege.providers.dao.MessageDigestPasswordValidator;
import com.fr.privilege.providers.dao.PasswordValidator;
import com.fr.stable.StringUtils;

import java.util.logging.Level;

public class ProviderDaoDataModel extends ProviderDataModel {
	
	@Override
	protected void loadProviderData(PlatFormData data, AuthenticationProvider provider) {
		DaoAuthenticationProvider daod = null;
		if(provider instanceof DaoAuthenticationProvider){
			daod = (DaoAuthenticationProvider)provider;
		}
		// User and role settings are filled separately, so a provider with only a user config
		// still publishes null role keys.
		if (daod == null || daod.getUserConfig() == null) {
			data.put("ptabledata", null);
			data.put("pname", null);
			data.put("password", null);
		}else {
			data.put("ptabledata", daod == null ? null : daod.getUserConfig().tableDataName);
			data.put("pname", daod == null ? null : daod.getUserConfig().usernameField);
			data.put("password", daod == null ? null : daod.getUserConfig().authenticationField);
		}
		
		if (daod == null || daod.getRoleConfig() == null) {
			data.put("rtabledata", null);
			data.put("rname", null);
			data.put("role", null);
		} else {
			data.put("rtabledata", daod.getRoleConfig().tableDataName);
			data.put("rname", daod.getRoleConfig().usernameField);
			data.put("role", daod.getRoleConfig().authenticationField);
		}
		if (daod == null) {
			data.put("pwValidator", null);
			data.put("pwvclassname", null);
		} else {
			// The validator code is 1 for a class-named validator, published with its class name,
			// 0 for a message-digest validator, and -1 for anything else.
			if(daod.getPasswordValidator() instanceof ClassPasswordValidator){
				data.put("pwvclassname",((ClassPasswordValidator)daod.getPasswordValidator()).getClassName());
				data.put("pwValidator", 1);
			} else if(daod.getPasswordValidator() instanceof MessageDigestPasswordValidator){
				data.put("pwValidator", 0);
				data.put("pwvclassname",null);
			} else { // PasswordValidator.EMPTY_PASSWORD_VALIDATOR
				data.put("pwValidator", -1);
				data.put("pwvclassname",null);
			}
		}
	}
	

	@Override
	protected void store(PlatFormData data) throws Exception {
		PrivilegeManager pm = PrivilegeManager.getInstance();
		DaoAuthenticationProvider nap = new DaoAuthenticationProvider();
		
		// All three user keys must be non-empty; if any is missing, the new provider gets no user
		// config, and the role config below follows the same rule.
		if(StringUtils.isEmpty(data.getString("ptabledata")) ||  StringUtils.isEmpty(data.getString("pname")) || StringUtils.isEmpty(data.getString("password"))){
			FRContext.getLogger().log(Level.INFO, "Username And Password are both needed.");
			nap.setUserConfig(null);
		}else {
			nap.setUserConfig(new DaoAuthenticationProvider.UserConfig(data.getString("ptabledata"), data.getString("pname"), data.getString("password")));
		}
		if (StringUtils.isEmpty(data.getString("rtabledata")) || StringUtils.isEmpty(data.getString("rname"))|| StringUtils.isEmpty(data.getString("role"))){
			FRContext.getLogger().log(Level.INFO, "Username And Rolename are both needed.");
			nap.setRoleConfig(null);
		} else {
			nap.setRoleConfig(new DaoAuthenticationProvider.RoleConfig(data.getString("rtabledata"), data.getString("rname"), data.getString("role")));
		}
		PasswordValidator pValidator = null;
		// An empty string means code -1; any other value goes through getInt, so "1" or 1 both
		// select the class validator, and unknown codes such as 2 fall to the empty validator.
		int va =  data.getData("pwValidator").equals("") ? -1 : data.getInt("pwValidator");
		switch (va) {//0 == MD5验证  1 == 自定义验证器
			case 0:
				pValidator = MessageDigestPasswordValidator.MD5_PASSWORD_VALIDATOR;
				break;
			case 1:
				pValidator = new ClassPasswordValidator();
				((ClassPasswordValidator)pValidator).setClassName(data.getString("pwvclassname"));
				break;
			default:
				pValidator= PasswordValidator.EMPTY_PASSWORD_VALIDATOR; 
		}
		nap.setPasswordValidator(pValidator);
		pm.setAuthenticationProvider(nap);
		Env currentEnv = FRContext.getCurrentEnv();
		currentEnv.writeResource(PrivilegeManager.getInstance());
	
	}

}
