/*
 * Flattens a throwable's stack frames into text, one line per frame, giving the class, method and
 * line number.
 */
package com.melvilia.gamesdk.util;

public class StackTraceUtils {

	/**
	 * 获取堆栈信息
	 */
	public static String getStackTraceString(Throwable tr) {
		StringBuffer sb = new StringBuffer();
		try {
			StackTraceElement[] stackTraceElements = tr.getStackTrace();
			if(stackTraceElements == null)
				return "";
			for (int i = 0; i < stackTraceElements.length; i++) {
				// tr.toString() follows the number directly, as in "number: 42java.io.IOException:
				// msg"; a null tr throws inside the try and yields "".
				sb.append("class: ").append(stackTraceElements[i].getClassName())
						.append("; method: ").append(stackTraceElements[i].getMethodName())
						.append("; number: ").append(stackTraceElements[i].getLineNumber())
						.append(tr.toString()).append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

}
