package com.calsator.libs.storage;

import com.calsator.libs.utils.PathUtils;
import com.calsator.libs.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class ConfigSource {

	public static String defaultFileName = "sdk.txt";

	/**
	 * Reads a file under the base path; lines are joined without separators.
	 * Returns null when the file cannot be read.
	 */
	public static String readFile(String name) {
		FileInputStream fis = null;
		File file = new File(PathUtils.getBasePath() + name);
		String content = null;
		try {
			fis = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(fis, "utf-8"));
			StringBuilder stringBuilder = new StringBuilder();
			String temp = null;
			while ((temp = reader.readLine()) != null) {
				stringBuilder.append(temp);
			}
			content = stringBuilder.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	/**
	 * Writes the content as UTF-8 to a file under the base path.
	 * Empty content is not written and yields false.
	 */
	public static boolean writeFile(String content, String name) {
		if (StringUtils.isEmpty(content)) {
			return false;
		}
		FileOutputStream fos = null;
		File file = new File(PathUtils.getBasePath() + name);
		boolean isSuccess = false;
		try {
			fos = new FileOutputStream(file);
			fos.write(content.getBytes("utf-8"));
			isSuccess = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSuccess;
	}

}
