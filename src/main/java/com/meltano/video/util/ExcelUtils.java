/*
 * importExcel lets POI detect xls or xlsx, then turns each present data row of the first sheet
 * into trimmed display text, closing the workbook even on failure.
 */
package com.meltano.video.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Excel导入（xls/xlsx）
 */
public class ExcelUtils {

	/**
	 * 读取第一个sheet，跳过表头行；每行按表头列数给出各单元格的文本，空单元格为""
	 */
	public static List<Object[]> importExcel(InputStream in) throws Exception {
		List<Object[]> list = new ArrayList<Object[]>();
		Workbook wb = WorkbookFactory.create(in);
		try {
			Sheet sheet = wb.getSheetAt(0);
			DataFormatter formatter = new DataFormatter();
			Row header = sheet.getRow(sheet.getFirstRowNum());
			// getLastCellNum is one past the last cell index, so a header ending at column C gives
			// 3; a missing header row gives 0.
			int cols = header == null ? 0 : header.getLastCellNum();
			for (int i = sheet.getFirstRowNum() + 1; i <= sheet.getLastRowNum(); i++) {
				Row row = sheet.getRow(i);
				// Missing rows are skipped, so list positions do not line up with sheet row
				// numbers.
				if (row == null) {
					continue;
				}
				// Widens to the row when it is longer: a 3-cell header and a row reaching index 4
				// yield 5 entries, with absent cells formatted as "".
				Object[] cells = new Object[Math.max(cols, row.getLastCellNum())];
				for (int j = 0; j < cells.length; j++) {
					cells[j] = formatter.formatCellValue(row.getCell(j)).trim();
				}
				list.add(cells);
			}
		} finally {
			wb.close();
		}
		return list;
	}
}
