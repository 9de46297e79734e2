/*
 * Holds a download state, defaulting to UNSTART, and prints itself through a reflection-based
 * toString.
 */
package com.renvozo.oxygen.framework.common.api.net;

import java.lang.reflect.Field;

public class ProgressData{
	
	public DownloadStateEnum state = DownloadStateEnum.UNSTART;
	
	
	public ProgressData(DownloadStateEnum state){
		this.state = state;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		try {
			Field[] declaredFields = this.getClass().getDeclaredFields();
			for (Field field : declaredFields) {
				// Lists each field declared on the runtime class as name=value, for example
				// "state=SUCCESS  "; any reflection failure yields an empty string.
				builder.append(field.getName() + "=" + field.get(this) + "  ");
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return builder.toString();
	}
	
	public enum DownloadStateEnum {
		/**
		 * 下载之前的状态
		 */
		UNSTART, 
		/**
		 * 下载开始状态
		 */
		START,
		/**
		 * 传输中状态
		 */
		TRANSFERRING,
		/**
		 * 下载中断
		 */
		INTERRUPT,
		/**
		 * 下载失败
		 */
		FAILURE,
		/**
		 * 成功下载
		 */
		SUCCESS,
	}
}
