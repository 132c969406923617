/*
 * Turns what Apache POI reads from an old-format (HSSF) sheet into report values, and checks that
 * POI can be used. getHSSFCellValue maps each cell type to a String, Date, Number, Boolean or
 * Formula. Formula text goes through two passes that drop dollar signs, so absolute references
 * become plain ones. checkPOIJarExist checks the Java runtime version and then looks for the XSSF
 * workbook class, logging a localized error on failure; checkPOI turns a false result into an
 * exception.
 */
package com.fr.base;

import com.fr.general.Inter;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExcelUtils {
	
	/**
	 * Matches references that start with a dollar sign, such as "$A$1" or "$A1"; the row part must
	 * begin with a digit from 1 to 9.
	 */
	private static final Pattern PATTERN_$_COLUMNROW_1 = Pattern.compile("[\\$]{1}[a-zA-Z]+[\\$]?[1-9][0-9]*");
	/**
	 * Matches a reference with a dollar sign only before the row, such as "A$1".
	 */
	private static final Pattern PATTERN_$_COLUMNROW_2 = Pattern.compile("[a-zA-Z]+[\\$]{1}[1-9][0-9]*");
	private static final Pattern PATTERN_$ = Pattern.compile("\\$");

	/**
	 * 对poi输出的值进行纠错处理.
	 * @param width poi的值.
	 * @return 纠错后的值.
	 */
	public static short printWidth2Design(short width){
		if(width <= 0){
			return 0;
		}
		short delta = 0;
		// The width is scaled by 0.75 first. Then about 4 is taken off for each 70 units of (width
		// + 30), plus 0 to 3 more by the remainder. For 200: the width becomes 150, 180 / 70 = 2
		// gives delta 8, and the remainder 40 adds 2, so 140 is returned.
		width = (short)(width * 0.75);
		delta = (short)((width + 30)/70 * 4);
		short currentValue = (short)((width + 30) % 70);
		if(currentValue >= 0 && currentValue < 20){
			delta = delta;
    	} else if(currentValue >= 20 && currentValue < 40){
    		delta ++;
    	} else if(currentValue >= 40 && currentValue <= 50){
    		delta += 2;
    	} else if(currentValue > 50 && currentValue < 70){
    		delta += 3;
    	}
		return (short)(width - delta);
	}
	
	/**
     * 按照内容的不同获取poi cell 的值(String, Number, Date, Boolean, Formula, '=').
     */
    public static Object getHSSFCellValue(HSSFCell cell) {
    	// A null cell gives an empty string, the same as a blank cell.
    	if (cell == null) {
            return "";
        }
    	Object columnValue = null;
        // 文本类型, 把不间断空格替换为普通空格
        if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {
        	char[] chars = cell.getRichStringCellValue().getString().toCharArray();
        	for (int i = 0; i < chars.length; i++) {
				char c = chars[i];
				if (chars[i] == 160) {
					chars[i] = ' ';
				} 
			}
        	
            columnValue = String.valueOf(chars);
        }
        // 当为数值的时候我们有可能是日期形式
        else if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {
            if (HSSFDateUtil.isCellDateFormatted(cell)) {
                columnValue = cell.getDateCellValue();
            }
            else{
                // Non-date numbers pass through Utils' string form and back, so the Number
                // returned comes from that conversion rather than straight from the double.
                columnValue = Utils.string2Number(Utils.convertNumberStringToString(new Double(cell.getNumericCellValue()), true));
            }
        }
        // boolean 型参数为TRUE或FALSE
        else if (cell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN) {
        	columnValue =  (cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE);
        }
        // 公式类型, 只由 '=' 组成的内容按原样返回
        else if (cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {
        	String originX = cell.getCellFormula();
        	if(originX != null){
        		if(originX.trim().matches("^[\\=]+$")){
            		columnValue = originX;
            	}else{
            		// "SUM($A$1:B$2)" becomes "SUM(A1:B2)": the first pass handles "$A$1" and the
            		// second handles "B$2".
            		String x = resolveDColumnRowFString(originX);
            		columnValue = new Formula(x);
            	}
        	}else{
        		columnValue = new Formula(originX);
        	}
        }
        else if (cell.getCellType() == HSSFCell.CELL_TYPE_ERROR) {
        	// The error code is a byte, appended as its decimal text.
        	columnValue = new StringBuffer().append("").append(cell.getErrorCellValue()).toString();
        }
        // 空值
        else if (cell.getCellType() == HSSFCell.CELL_TYPE_BLANK) {
            columnValue = "";
        }
        // 不可识别的类型返回null
        return columnValue;
    }
    
    private static String resolveDColumnRowFString(String originX) {
		String firstCheck = resolveDColumnRowFString(PATTERN_$_COLUMNROW_1, originX);
		return resolveDColumnRowFString(PATTERN_$_COLUMNROW_2, firstCheck);
	}
    
    /**
     * 当dColumnRowF时, 把$ = 形式的替换为不带 $ 符号的
     * @param pattern 校验类型
     * @param originX 原式
     * @return 转换后的式样
     */
    private static String resolveDColumnRowFString(Pattern pattern, String originX) {
    	Matcher matcher = pattern.matcher(originX);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String group = matcher.group();
			// Each match is replaced by itself without dollar signs. This also keeps
			// appendReplacement from reading a dollar in the replacement as a group reference.
			matcher.appendReplacement(sb, PATTERN_$.matcher(group).replaceAll(""));
		}
		// Copies the text after the last match; when nothing matches, the input comes back
		// unchanged.
		matcher.appendTail(sb);
		return sb.toString();
	}
    
    /**
	 * 判断jre版本+poi包是否存在
	 * @return 判断jre版本+poi包是否存在
	 */
	public static boolean checkPOIJarExist(){
		
		if(!checkJVMVersionMoreThen5()){
			FRContext.getLogger().error(Inter.getLocText("NS_export_2007"));
		    return false;
		}
		
		InputStream is = null;
		try{
			// The POI of the 2007 format is served on the class path (poi-ooxml), not as
			// WEB-INF/lib/poi2007_fat.jar.
			is = ExcelUtils.class.getResourceAsStream("/org/apache/poi/xssf/usermodel/XSSFWorkbook.class");
			if(is == null){
				FRContext.getLogger().error(Inter.getLocText("NS_excel_poi"));
				return false;
			}else{
				// Only the presence of the class matters, so the stream is closed unread.
				is.close();
			}
		}catch(Exception e){
			// An exception during the lookup or the close is only logged, and the method still
			// returns true.
			FRContext.getLogger().error(e.getMessage());
		}
		return true;
	}
	
	/**
	 * 检测poi存在和版本
	 */
	public static void checkPOI(){
		if(!checkPOIJarExist()){
			// The thrown message is the missing-class text even when the runtime check was what
			// failed.
			throw new RuntimeException(Inter.getLocText("NS_excel_poi"));
		}
	}
	
	/*
	 * JVM版本大于等于1.5返回true
	 */
	private static boolean checkJVMVersionMoreThen5(){
		String version = System.getProperty("java.runtime.version");
		String regex = "[^0-9]+";
		// Old runtimes are "1.minor" ("1.8.0_x" gives 8), newer ones start with their version
		// ("17.0.15+6", "11+28"); a lone field counts only if it is above 1, and no field at all
		// counts as too old.
		String[] array = Pattern.compile(regex).split(version); 
		if(array.length < 2){
			return array.length == 1 && array[0].length() > 0 && Integer.parseInt(array[0]) > 1;
		}
		// "1.8.0_x" gives fields 1 and 8 and passes on the second field; "17.0.15+6" passes on its
		// first field, 17; "1.4.2" fails both tests.
		if(Integer.parseInt(array[0]) > 1 || Integer.parseInt(array[1]) >= 5){
			return true;
		}else{
			return false;
		}
	}
}
