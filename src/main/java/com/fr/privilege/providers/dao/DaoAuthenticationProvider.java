/*
 * Checks logins against two server datasets chosen by name: one maps usernames to stored
 * passwords, the other maps usernames to role names. Every call to doAuthenticate or
 * listAuthorities builds the dataset's data model again and reads it in full through readColumns,
 * which reduces it to {name, value} string pairs. Stored passwords are compared by the configured
 * PasswordValidator. The settings round-trip through XML attributes, with the validator written as
 * "md5", "class:<name>" or "none".
 */
package com.fr.privilege.providers.dao;

import com.fr.base.TableData;
import com.fr.file.DatasourceManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.data.DataModel;
import com.fr.privilege.Authority;
import com.fr.privilege.authentication.AbstractAuthentication;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.script.Calculator;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 以服务器数据集认证: 用户数据集中有用户名与密码两列, 角色数据集中有用户名与角色两列.
 */
public class DaoAuthenticationProvider extends AuthenticationProvider {

	/**
	 * 数据集名与其中的两列: 用户名列, 及密码列(用户)或角色列(角色)
	 */
	public static class UserConfig {
		/**
		 * Public fields, read directly by readColumns; in a RoleConfig, authenticationField names
		 * the role column.
		 */
		public String tableDataName;
		public String usernameField;
		public String authenticationField;

		public UserConfig() {
		}

		public UserConfig(String tableDataName, String usernameField, String authenticationField) {
			this.tableDataName = tableDataName;
			this.usernameField = usernameField;
			this.authenticationField = authenticationField;
		}
	}

	public static class RoleConfig extends UserConfig {
		public RoleConfig() {
		}

		public RoleConfig(String tableDataName, String usernameField, String authenticationField) {
			super(tableDataName, usernameField, authenticationField);
		}
	}

	private UserConfig userConfig = new UserConfig();
	private RoleConfig roleConfig = new RoleConfig();
	/**
	 * A ClassPasswordValidator with no class name delegates to the empty validator until a name is
	 * set.
	 */
	private PasswordValidator passwordValidator = new ClassPasswordValidator();

	public UserConfig getUserConfig() {
		return userConfig;
	}

	public void setUserConfig(UserConfig userConfig) {
		this.userConfig = userConfig;
	}

	public RoleConfig getRoleConfig() {
		return roleConfig;
	}

	public void setRoleConfig(RoleConfig roleConfig) {
		this.roleConfig = roleConfig;
	}

	public PasswordValidator getPasswordValidator() {
		return passwordValidator;
	}

	public void setPasswordValidator(PasswordValidator passwordValidator) {
		// Null is replaced, so doAuthenticate can call the validator without a null check.
		this.passwordValidator = passwordValidator == null ? PasswordValidator.EMPTY_PASSWORD_VALIDATOR : passwordValidator;
	}

	protected boolean doAuthenticate(AbstractAuthentication authentication) throws Exception {
		Object name = authentication.getPrincipal();
		Object password = authentication.getCredentials();
		if (name == null || password == null || userConfig == null) {
			return false;
		}
		List users = readColumns(userConfig);
		boolean passed = false;
		for (int i = 0; i < users.size(); i++) {
			String[] row = (String[]) users.get(i);
			// Any row with the same name whose stored password validates lets the user in, so a
			// name listed on several rows passes if one of them matches.
			if (ComparatorUtils.equals(row[0], name.toString()) && passwordValidator.validatePassword(row[1], password.toString())) {
				passed = true;
				break;
			}
		}
		if (!passed) {
			return false;
		}
		Set authorities = new LinkedHashSet();
		// With no role settings, or no rows for the user, the login still passes with an empty
		// list of authorities; rows with a null role are skipped.
		if (roleConfig != null) {
			List roles = readColumns(roleConfig);
			for (int i = 0; i < roles.size(); i++) {
				String[] row = (String[]) roles.get(i);
				if (ComparatorUtils.equals(row[0], name.toString()) && row[1] != null) {
					authorities.add(new Authority(row[1]));
				}
			}
		}
		authentication.setAuthorities((Authority[]) authorities.toArray(new Authority[authorities.size()]));
		return true;
	}

	public Authority[] listAuthorities() throws Exception {
		// Collects the role column of every row, whoever the user is, in dataset order.
		Set authorities = new LinkedHashSet();
		if (roleConfig != null) {
			List roles = readColumns(roleConfig);
			for (int i = 0; i < roles.size(); i++) {
				String role = ((String[]) roles.get(i))[1];
				if (role != null) {
					authorities.add(new Authority(role));
				}
			}
		}
		return (Authority[]) authorities.toArray(new Authority[authorities.size()]);
	}

	/**
	 * 数据集中两列的值, 每行一个 {用户名, 密码或角色}
	 */
	private static List readColumns(UserConfig config) throws Exception {
		List rows = new ArrayList();
		// Any missing piece, whether a blank dataset name, an unknown dataset or a column not
		// found, gives an empty list, which makes doAuthenticate reject every user.
		if (StringUtils.isBlank(config.tableDataName)) {
			return rows;
		}
		TableData tableData = DatasourceManager.getInstance().getTableData(config.tableDataName);
		if (tableData == null) {
			return rows;
		}
		DataModel model = tableData.createDataModel(Calculator.createCalculator());
		int nameIndex = -1;
		int valueIndex = -1;
		for (int c = 0; c < model.getColumnCount(); c++) {
			String column = model.getColumnName(c);
			// Column names match case-insensitively, so usernameField "username" finds a column
			// "USERNAME"; if two columns match, the later one is used.
			if (column != null && column.equalsIgnoreCase(config.usernameField)) {
				nameIndex = c;
			}
			if (column != null && column.equalsIgnoreCase(config.authenticationField)) {
				valueIndex = c;
			}
		}
		if (nameIndex < 0 || valueIndex < 0) {
			return rows;
		}
		for (int r = 0; r < model.getRowCount(); r++) {
			Object name = model.getValueAt(r, nameIndex);
			Object value = model.getValueAt(r, valueIndex);
			// Values are turned into strings, so a numeric password 123 is compared as "123";
			// nulls stay null.
			rows.add(new String[]{name == null ? null : name.toString(), value == null ? null : value.toString()});
		}
		return rows;
	}

	public int uType() {
		return 0;
	}

	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			String userTD = reader.getAttrAsString("userTableData", null);
			// Without a userTableData attribute the current user settings are kept, and the same
			// holds for roles.
			if (userTD != null) {
				userConfig = new UserConfig(userTD, reader.getAttrAsString("userName", null), reader.getAttrAsString("password", null));
			}
			String roleTD = reader.getAttrAsString("roleTableData", null);
			if (roleTD != null) {
				roleConfig = new RoleConfig(roleTD, reader.getAttrAsString("roleUserName", null), reader.getAttrAsString("role", null));
			}
			String validator = reader.getAttrAsString("passwordValidator", null);
			// "class:com.x.V" gives a ClassPasswordValidator for com.x.V; any other non-null
			// value, such as "none", gives the empty validator; with no attribute the current
			// validator is kept.
			if ("md5".equals(validator)) {
				passwordValidator = MessageDigestPasswordValidator.MD5_PASSWORD_VALIDATOR;
			} else if (validator != null && validator.startsWith("class:")) {
				ClassPasswordValidator cpv = new ClassPasswordValidator();
				cpv.setClassName(validator.substring("class:".length()));
				passwordValidator = cpv;
			} else if (validator != null) {
				passwordValidator = PasswordValidator.EMPTY_PASSWORD_VALIDATOR;
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		if (userConfig != null && userConfig.tableDataName != null) {
			writer.attr("userTableData", userConfig.tableDataName).attr("userName", userConfig.usernameField)
					.attr("password", userConfig.authenticationField);
		}
		if (roleConfig != null && roleConfig.tableDataName != null) {
			writer.attr("roleTableData", roleConfig.tableDataName).attr("roleUserName", roleConfig.usernameField)
					.attr("role", roleConfig.authenticationField);
		}
		if (passwordValidator instanceof MessageDigestPasswordValidator) {
			writer.attr("passwordValidator", "md5");
		} else if (passwordValidator instanceof ClassPasswordValidator) {
			// A missing class name is written as "class:", which reads back as a
			// ClassPasswordValidator with an empty class name.
			writer.attr("passwordValidator", "class:" + (((ClassPasswordValidator) passwordValidator).getClassName() == null ? "" : ((ClassPasswordValidator) passwordValidator).getClassName()));
		} else {
			writer.attr("passwordValidator", "none");
		}
	}

	public Object clone() throws CloneNotSupportedException {
		// Shallow: the copy shares userConfig, roleConfig and the validator with the original, so
		// changing a config's public fields affects both.
		return super.clone();
	}
}
