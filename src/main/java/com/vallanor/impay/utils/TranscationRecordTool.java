package com.vallanor.impay.utils;

/**
 * 交易记录字段形如 "交易金额|￥12.34"。
 */
public class TranscationRecordTool {

	/** 按 "|" 拆分后取第 index 段 */
	public String getSplit(String value, int index) {
		return value.split("\\|")[index];
	}
}
