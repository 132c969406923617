package com.fr.general.data;

/**
 * The rows and columns of the data a table data gives.
 */
public interface DataModel {

	/**
	 * A model with no columns and no rows.
	 */
	public static final DataModel EMPTY_DATAMODEL = new DataModel() {
		public int getColumnCount() {
			return 0;
		}

		// An empty model has no valid column index, so asking for any column name fails.
		public String getColumnName(int colIndex) throws TableDataException {
			throw new TableDataException("No column " + colIndex);
		}

		public int getRowCount() {
			return 0;
		}

		// Any caller walking rows until hasRow is false stops at row 0.
		public boolean hasRow(int rowIndex) {
			return false;
		}

		public Object getValueAt(int rowIndex, int colIndex) {
			return null;
		}

		// Holds nothing, so there is nothing to release.
		public void release() {
		}
	};

	public int getColumnCount() throws TableDataException;

	public String getColumnName(int colIndex) throws TableDataException;

	public int getRowCount() throws TableDataException;

	/**
	 * @return whether there is a row of this index
	 */
	public boolean hasRow(int rowIndex) throws TableDataException;

	public Object getValueAt(int rowIndex, int colIndex) throws TableDataException;

	/**
	 * Releases what the model holds (connections, result sets).
	 */
	public void release() throws Exception;
}
