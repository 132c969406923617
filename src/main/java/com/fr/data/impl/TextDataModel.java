/*
 * Exposes a delimited text file, read from a local path or a URL, as a table of rows and columns.
 * The path is first resolved against the parameters, and local paths must pass a check against the
 * current environment directory. Column names and row values are each loaded on first request and
 * cached in their own lists, so the first use of each kind of accessor reads the file separately.
 * Column names come from the first non-blank line, or are numbered #1, #2 and so on from that
 * line's field count.
 */
package com.fr.data.impl;

import com.fr.base.FRContext;
import com.fr.base.Parameter;
import com.fr.base.ParameterHelper;
import com.fr.data.AbstractDataModel;
import com.fr.stable.StableUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 根据目录文本文件动态读出固定行列的数据
 */

public class TextDataModel extends AbstractDataModel {

	private String filePath;

	private Parameter[] params;

	private String delimiter;

	private List columnNameList;

	private List rowValueList;

	private boolean needColumnName;
	
	private boolean isIgnoreOneMoreDelimiter;

	public TextDataModel(String filePath, String delimiter, boolean needColumnName, boolean isIgnoreOneMoreDelimiter, Parameter[] params) {
		this.filePath = null;
		this.delimiter = null;
		this.columnNameList = null;
		this.rowValueList = null;
		this.needColumnName = false;
		this.isIgnoreOneMoreDelimiter = true;
		this.filePath = filePath;
		this.delimiter = delimiter;
		this.needColumnName = needColumnName;
		this.isIgnoreOneMoreDelimiter = isIgnoreOneMoreDelimiter;
		this.params = params;
	}

	public int getColumnCount() {
		loadColumnName();
		return columnNameList.size();
	}

	public String getColumnName(int column) {
		loadColumnName();
		// A column past the header width gives null rather than throwing.
		return column >= columnNameList.size() ? null : columnNameList.get(column).toString();
	}

	public int getRowCount() {
		initial();
		return rowValueList.size();
	}

	public Object getValueAt(int row, int column) {
		initial();
		// Rows can differ in width, so a column past this row's last field yields null.
		List rowLine = (List) rowValueList.get(row);
		return column >= rowLine.size() ? null : rowLine.get(column);
	}

	private void loadColumnName() {
		if (columnNameList != null) {
			return;
		}
		columnNameList = new ArrayList();
		// Only the first non-blank line is used, and blank leading lines are skipped.
		if (needColumnName) {
			try {
				for (BufferedReader bReader = new BufferedReader(new InputStreamReader(getfileInputStream())); true;) {
					String l;
					if ((l = bReader.readLine()) == null) {
						break;
					}
					String currentLine[] = StableUtils.splitString(l, delimiter);
					String text = l.trim();
					if (text != null && text.length() > 0) {
						for (int i = 0; i < currentLine.length; i++) {
							columnNameList.add(currentLine[i].trim());
						}

						break;
					}
				}

			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		} else {
			try {
				BufferedReader bReader = new BufferedReader(new InputStreamReader(getfileInputStream()));
				String l;
				while ((l = bReader.readLine()) != null) {
					List rowValue = new ArrayList();
					String currentLine[] = StableUtils.splitString(l, delimiter);
					String text = l.trim();
					if (text != null && text.length() > 0) {
						// Generated names start at 1, so a line with three fields gives #1, #2 and
						// #3.
						for (int i = 0; i < currentLine.length; i++) {
							columnNameList.add((new StringBuffer("#")).append(i + 1).toString());
						}

						break;
					}
				}
			} catch (Exception e) {
				FRContext.getLogger().error(e.getMessage(), e);
			}
		}
	}

	private InputStream getfileInputStream() {
		try {
			String template = filePath;
			// The resolved path replaces filePath once a stream is chosen, so later reads use the
			// already resolved value.
			String path = ParameterHelper.analyze4Templatee(template, params);
			// The word "http" anywhere in the raw path selects the URL branch.
			if (template.indexOf("http") != -1) {
				filePath = path;
				return (new URL(filePath)).openConnection().getInputStream();
			} else {
				if (!staysInsideEnv(template, path)) {
					throw new FileNotFoundException(path);
				}
				filePath = path;
				return new FileInputStream(filePath);
			}
		} catch (Exception e) {
			// Failures are logged and null is returned.
			FRContext.getLogger().error(e.getMessage());
		}
		return null;
	}

	/**
	 * With no environment path, every path passes. A literal path (one not starting with "${")
	 * that already lies outside the environment is allowed as written. Otherwise the resolved path
	 * must lie canonically within the environment directory. For example, with the environment at
	 * /env, a template ${p} that resolves to /etc/x returns false.
	 */
	private static boolean staysInsideEnv(String template, String path) throws IOException {
		String envPath = FRContext.getCurrentEnv() == null ? null : FRContext.getCurrentEnv().getPath();
		if (envPath == null) {
			return true;
		}
		File base = new File(envPath).getCanonicalFile();
		if (!template.startsWith("${") && !isUnder(base, new File(template).getCanonicalFile())) {
			return true;
		}
		return isUnder(base, new File(path).getCanonicalFile());
	}

	/**
	 * Walks up from file through each parent, so base itself counts as under base.
	 */
	private static boolean isUnder(File base, File file) {
		for (File f = file; f != null; f = f.getParentFile()) {
			if (f.equals(base)) {
				return true;
			}
		}
		return false;
	}
	
	private void initial() {
		if (rowValueList != null) {
			return;
		}
		rowValueList = new ArrayList();
		try {
			BufferedReader bReader = new BufferedReader(new InputStreamReader(getfileInputStream()));
			for (; true;) {
				String l;
				if ((l = bReader.readLine()) == null)
					break;
				List rowLine = new ArrayList();
				// Trimming before splitting stops surrounding whitespace from adding extra edge
				// fields when the delimiter is whitespace.
				String currentLine[] = StableUtils.splitString(l.trim(), delimiter);
				// When set, empty fields from consecutive delimiters are dropped, so "a,,b" gives
				// two values instead of three.
				if (isIgnoreOneMoreDelimiter) {
					for (int i = 0; i < currentLine.length; i++)
						if (!currentLine[i].equals(""))
							rowLine.add(currentLine[i].trim());

				} else {
					for (int i = 0; i < currentLine.length; i++)
						rowLine.add(currentLine[i].trim());

				}
				// Blank lines are kept as empty rows.
				rowValueList.add(rowLine);
			}

			bReader.close();
		} catch (Exception e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		// With a header, the first line read is removed from the data rows after the whole file
		// has been loaded.
		if (needColumnName && rowValueList.size() > 0)
			rowValueList.remove(0);
	}

    /**
     * No readers are kept between calls, so there is nothing to release.
     */
    public void release() throws Exception {
    }

}
