package com.fr.general;

/**
 * The kinds of operations whose records are kept: executing a template in each of its modes,
 * exporting it to each format, printing it and writing it to the web. The mark is the number stored
 * in the type column of the record; it counts within each group. The type string names the kind; for
 * the image exports it is the image format.
 */
public class DeclareRecordType {

	/**
	 * Marks restart at 0 in each group, so a mark alone does not name a kind without its group.
	 */
	public static final DeclareRecordType EXECUTE_TYPE_PAGE = new DeclareRecordType(0, "page");
	public static final DeclareRecordType EXECUTE_TYPE_VIEW = new DeclareRecordType(1, "view");
	public static final DeclareRecordType EXECUTE_TYPE_EDIT = new DeclareRecordType(2, "edit");
	public static final DeclareRecordType EXECUTE_TYPE_FORM = new DeclareRecordType(3, "form");
	public static final DeclareRecordType EXECUTE_TYPE_WRITE = new DeclareRecordType(4, "write");

	/**
	 * These marks are stored, so changing or reordering them changes the meaning of records
	 * already written.
	 */
	public static final DeclareRecordType EXPORT_TYPE_PDF = new DeclareRecordType(0, "pdf");
	public static final DeclareRecordType EXPORT_TYPE_EXCEL_ORIGINAL = new DeclareRecordType(1, "excel_original");
	public static final DeclareRecordType EXPORT_TYPE_EXCEL_PAGE = new DeclareRecordType(2, "excel_page");
	public static final DeclareRecordType EXPORT_TYPE_EXCEL_PAGESHEET = new DeclareRecordType(3, "excel_pagesheet");
	public static final DeclareRecordType EXPORT_TYPE_EXCEL_LARGE = new DeclareRecordType(4, "excel_large");
	public static final DeclareRecordType EXPORT_TYPE_WORD = new DeclareRecordType(5, "word");
	public static final DeclareRecordType EXPORT_TYPE_TEXT = new DeclareRecordType(6, "text");
	public static final DeclareRecordType EXPORT_TYPE_CSV = new DeclareRecordType(7, "csv");
	public static final DeclareRecordType EXPORT_TYPE_SVG = new DeclareRecordType(8, "svg");
	public static final DeclareRecordType EXPORT_TYPE_HTML = new DeclareRecordType(9, "html");
	public static final DeclareRecordType EXPORT_TYPE_CPT = new DeclareRecordType(10, "cpt");
	public static final DeclareRecordType EXPORT_TYPE_IMAGE_PNG = new DeclareRecordType(11, "png");
	public static final DeclareRecordType EXPORT_TYPE_IMAGE_JPG = new DeclareRecordType(12, "jpg");
	public static final DeclareRecordType EXPORT_TYPE_IMAGE_GIF = new DeclareRecordType(13, "gif");
	public static final DeclareRecordType EXPORT_TYPE_IMAGE_BMP = new DeclareRecordType(14, "bmp");
	public static final DeclareRecordType EXPORT_TYPE_IMAGE_WBMP = new DeclareRecordType(15, "wbmp");

	/**
	 * PRINT_TYPE_PDF and EXPORT_TYPE_PDF share mark 0 and the string "pdf" but are distinct
	 * objects, so tell them apart by reference, not by toString.
	 */
	public static final DeclareRecordType PRINT_TYPE_PDF = new DeclareRecordType(0, "pdf");
	public static final DeclareRecordType PRINT_TYPE_APPLET = new DeclareRecordType(1, "applet");
	public static final DeclareRecordType PRINT_TYPE_FLASH = new DeclareRecordType(2, "flash");

	public static final DeclareRecordType WEB_WRITE_TYPE_PAGE = new DeclareRecordType(0, "page");
	public static final DeclareRecordType WEB_WRITE_TYPE_WRITE = new DeclareRecordType(1, "write");
	public static final DeclareRecordType WEB_WRITE_TYPE_EDIT = new DeclareRecordType(2, "edit");

	private short typeMark;
	private String typeString;

	/**
	 * The constructor is private, so the constants are the only instances and == identifies a
	 * kind.
	 */
	private DeclareRecordType(int typeMark, String typeString) {
		// Marks are kept as short, and every mark here lies between 0 and 15.
		this.typeMark = (short) typeMark;
		this.typeString = typeString;
	}

	/**
	 * @return the number stored in the type column of a record
	 */
	public short getTypeMark() {
		return typeMark;
	}

	/**
	 * @return the name of the kind, the image format for an image export
	 */
	public String getTypeString() {
		return typeString;
	}

	/**
	 * Kinds from different groups can print alike, such as "page" and "write".
	 */
	public String toString() {
		return typeString;
	}
}
