/*
 * Builds the save folder by appending a fixed relative path to CommonUtil.getRootFilePath().
 */
package com.pelrolix.util;

public class FileManager {


	public static String getSaveFilePath() {
		return CommonUtil.hasSDCard() ? CommonUtil.getRootFilePath() + "com.sampledev/files/" : 
																CommonUtil.getRootFilePath() + "com.sampledev/files/";
	}
	
	
	
}
