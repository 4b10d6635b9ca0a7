package com.meltano.video.util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.springframework.beans.BeanWrapperImpl;

import com.meltano.video.bean.ReceiveAdExcel;

/**
 * Excel导出（xls）
 */
public class ExportExcelUtils {

	/**
	 * 表头行为header的值，各列为header的键对应的bean属性；以附件写出并关闭应答流
	 */
	public void export(String name, List<ReceiveAdExcel> list, LinkedHashMap<String, String> header,
			HttpServletResponse response) {
		try (HSSFWorkbook wb = new HSSFWorkbook()) {
			Sheet sheet = wb.createSheet(name);
			Row row = sheet.createRow(0);
			int col = 0;
			for (String title : header.values()) {
				row.createCell(col++).setCellValue(title);
			}
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					BeanWrapperImpl bean = new BeanWrapperImpl(list.get(i));
					row = sheet.createRow(i + 1);
					col = 0;
					for (Map.Entry<String, String> e : header.entrySet()) {
						Object value = bean.getPropertyValue(e.getKey());
						row.createCell(col++).setCellValue(value == null ? "" : value.toString());
					}
				}
			}
			response.setContentType("application/vnd.ms-excel;charset=UTF-8");
			response.setHeader("Content-Disposition",
					"attachment;filename=" + URLEncoder.encode(name + ".xls", "UTF-8"));
			OutputStream out = response.getOutputStream();
			wb.write(out);
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException("导出Excel失败", e);
		}
	}
}
