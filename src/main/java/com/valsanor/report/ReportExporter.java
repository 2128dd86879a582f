/*
 * Assembles the whole workbook and writes it to disk in one static call. createExcelReport copies
 * each input list and sorts the copy case-insensitively by organization, and by product name where
 * records have one. It then builds four tabs in a fixed order, which is also their order in the
 * file, writes the workbook and ends the JVM with an exit code.
 */
package com.valsanor.report;

import com.valsanor.model.PrioritizeInfo;
import com.valsanor.model.PrioritizeInfoGeneral;
import com.valsanor.model.ProductInfo;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ReportExporter extends BaseReportExporter {
	public static final String MEND_AUTHOR = "Mend";

	/**
	 * This method creates an excel report file which represents a data-driven analysis based on the
	 * received full product list.
	 *
	 * @param fullProductList collection of products
	 * @param productInfoForPrioritizeList collection of products
	 * @param fullProductInfoGeneralByPrioritizeList collection of organizations' Prioritize summaries
	 * @param directory path to output file
	 * @param reportName name for output file
	 */

	public static void createExcelReport(List<ProductInfo> fullProductList, LinkedList<PrioritizeInfo> productInfoForPrioritizeList, LinkedList<PrioritizeInfoGeneral> fullProductInfoGeneralByPrioritizeList, String directory, String reportName) {
		System.out.println("Generating excel report...");
		try {
			// Joins the directory and report name with the separator read from the system property
			// named by FILE_SEPARATOR, then appends XLS_EXTENSION; both constants come from
			// BaseReportExporter.
			String filename = directory + System.getProperty(FILE_SEPARATOR) + reportName + XLS_EXTENSION;

			XSSFWorkbook workbook = new XSSFWorkbook();
			XSSFCellStyle cellStyle = workbook.createCellStyle();
			cellStyle.setWrapText(true);
			cellStyle.setVerticalAlignment(VerticalAlignment.TOP);

			POIXMLProperties xmlProps = workbook.getProperties();
			POIXMLProperties.CoreProperties coreProps = xmlProps.getCoreProperties();
			// Only the creator field of the document properties is set.
			coreProps.setCreator(MEND_AUTHOR);

			// Sorting a new list leaves the caller's list in its own order; a null organization or
			// product name makes the case-insensitive comparator throw, which ends in exit code
			// -5.
			List<ProductInfo> fullProductListSorted = fullProductList.stream().collect(Collectors.toList());
			Collections.sort(fullProductListSorted, Comparator.comparing(ProductInfo::getOrgName, String.CASE_INSENSITIVE_ORDER)
					.thenComparing(ProductInfo::getProductName, String.CASE_INSENSITIVE_ORDER));

			// ##### Libraries info
			Sheet liSheet = new LibrariesInfoSheet();
			liSheet.createSheet(workbook, fullProductListSorted);

			// ##### Alerts info
			Sheet aiSheet = new AlertsInfoSheet();
			aiSheet.createSheet(workbook, fullProductListSorted);

			// ##### Prioritize general
			PrioritizeSheetGeneral prioritizeGeneralSheet = new PrioritizeSheetGeneral();
			List<PrioritizeInfoGeneral> fullProductInfoGeneralByPrioritizeListSorted = fullProductInfoGeneralByPrioritizeList.stream().collect(Collectors.toList());
			// Summaries are ordered by organization name only.
			Collections.sort(fullProductInfoGeneralByPrioritizeListSorted, Comparator.comparing(PrioritizeInfoGeneral::getOrgName, String.CASE_INSENSITIVE_ORDER));

			prioritizeGeneralSheet.createSheet(workbook, fullProductInfoGeneralByPrioritizeListSorted);

			// ##### Prioritize
			PrioritizeSheet prioritizeSheet = new PrioritizeSheet();
			List<PrioritizeInfo> productInfoForPrioritizeListSorted = productInfoForPrioritizeList.stream().collect(Collectors.toList());
			Collections.sort(productInfoForPrioritizeListSorted, Comparator.comparing(PrioritizeInfo::getOrgName, String.CASE_INSENSITIVE_ORDER)
					.thenComparing(PrioritizeInfo::getProductName, String.CASE_INSENSITIVE_ORDER));
			prioritizeSheet.createSheet(workbook, productInfoForPrioritizeListSorted);

			// Try-with-resources closes the file stream before the finally block closes the
			// workbook; an exception from either still reaches the outer catch.
			try (FileOutputStream fileOut = new FileOutputStream(filename)) {
				workbook.write(fileOut);
			} finally {
				workbook.close();
			}
			System.out.println("Helicopter view report has been successfully generated   - at: " + filename);
			System.out.println("Exit (0)");
			// Success ends the JVM here with 0, and a failure with -5.
			System.exit(0);
		} catch (Exception ex) {
			// getMessage can be null, and the printed line then ends in "null".
			System.out.println("Encountered an error during report generation: " + ex.getMessage());
			System.out.println("Exit (-5)");
			System.exit(-5);
		}
	}
}
