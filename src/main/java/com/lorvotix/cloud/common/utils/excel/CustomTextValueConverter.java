/*
 * Converts String fields between Excel cell text and stored values for EasyExcel, based on the
 * field's ExcelEnumCover annotation. Reading maps display text to a value, and writing maps a
 * value back to display text. If an enum class is named, its constants are scanned by reflection
 * through getText and getValue. Otherwise the comma-separated key=text expression is parsed.
 * Without the annotation, or when nothing matches, the string passes through unchanged.
 */
package com.lorvotix.cloud.common.utils.excel;

import com.alibaba.excel.converters.Converter;
import com.alibaba.excel.enums.CellDataTypeEnum;
import com.alibaba.excel.metadata.GlobalConfiguration;
import com.alibaba.excel.metadata.data.ReadCellData;
import com.alibaba.excel.metadata.data.WriteCellData;
import com.alibaba.excel.metadata.property.ExcelContentProperty;
import com.lorvotix.cloud.common.utils.StringsUtil;

import java.lang.reflect.Method;

public class CustomTextValueConverter implements Converter<String> {


	@Override
	public Class supportJavaTypeKey() {
		return String.class;
	}

	@Override
	public CellDataTypeEnum supportExcelTypeKey() {
		return CellDataTypeEnum.STRING;
	}

	@Override
	public String convertToJavaData(ReadCellData<?> cellData, ExcelContentProperty excelContentProperty, GlobalConfiguration globalConfiguration) throws Exception {
		String text = cellData.getStringValue();
		String value = text;

		// 获取自定义注解的值
		ExcelEnumCover annotation = excelContentProperty.getField().getDeclaredAnnotation(ExcelEnumCover.class);
		if (annotation != null) {
			String coverEnumName = annotation.targetCoverEnum();
			String coverExp = annotation.targetCoverExp();
			// The enum class name wins, and the expression is used only when no enum is named.
			if (StringsUtil.isNotEmpty(coverEnumName)) {
				// 使用反射判断类中getText与getValue方法
				Class<?> clazz = Class.forName(coverEnumName);
				Object[] enumConstants = clazz.getEnumConstants();
				Method getText = clazz.getMethod("getText");
				Method getValue = clazz.getMethod("getValue");
				
				for (Object enumConstant : enumConstants) {
					// The first constant whose getText equals the cell text is used, and
					// getValue's result is cast to String.
					if (getText.invoke(enumConstant, (Object[]) null).equals(text)) {
						value = (String) getValue.invoke(enumConstant, (Object[]) null);
						break;
					}
				}
			} else if (StringsUtil.isNotEmpty(coverExp)) {
				value = convertToJavaByExp(text, coverExp);
			}
		}
		return value;
	}

	@Override
	public WriteCellData<?> convertToExcelData(String value, ExcelContentProperty excelContentProperty, GlobalConfiguration globalConfiguration) throws Exception {
		String text = value;

		// 获取自定义注解的值
		ExcelEnumCover annotation = excelContentProperty.getField().getDeclaredAnnotation(ExcelEnumCover.class);
		if (annotation != null) {
			String coverEnumName = annotation.targetCoverEnum();
			String coverExp = annotation.targetCoverExp();
			if (StringsUtil.isNotEmpty(coverEnumName)) {
				// 使用反射判断类中getText与getValue方法
				Class<?> clazz = Class.forName(coverEnumName);
				Object[] enumConstants = clazz.getEnumConstants();
				Method getText = clazz.getMethod("getText");
				Method getValue = clazz.getMethod("getValue");

				for (Object enumConstant : enumConstants) {
					// The reverse of reading: the first constant whose getValue equals the field
					// value supplies the cell text.
					if (value.equals(getValue.invoke(enumConstant))) {
						text = (String) getText.invoke(enumConstant);
						break;
					}
				}
			} else if (StringsUtil.isNotEmpty(coverExp)) {
				text = convertToExcelByExp(value, coverExp);
			}
		}

		return new WriteCellData(text);
	}

	/**
	 * 通过表达式将值转换为名称
	 *
	 * @param propertyValue 值
	 * @param converterExp  表达式 如：1=男,2=女,3=未知
	 */
	private String convertToExcelByExp(String propertyValue, String converterExp) {
		// Each item is split on "=". For "1=男,2=女,3=未知" with value "2", the item "2=女" matches and
		// "女" is returned. An unmatched "9" is returned as "9".
		String[] convertSource = converterExp.split(",");
		for (String item : convertSource) {
			String[] itemArray = item.split("=");
			if (itemArray[0].equals(propertyValue)) {
				return itemArray[1];
			}
		}
		return propertyValue;
	}

	/**
	 * 通过表达式将名称转换为值
	 * 
	 * @param propertyText 名称
	 * @param converterExp 表达式 如：1=男,2=女,3=未知
	 */
	String convertToJavaByExp(String propertyText, String converterExp) {
		String[] convertSource = converterExp.split(",");
		for (String item : convertSource) {
			String[] itemArray = item.split("=");
			// Matches on the text side: with the same expression, cell text "女" yields "2".
			if (itemArray[1].equals(propertyText)) {
				return itemArray[0];
			}
		}
		return propertyText;
	}
}
