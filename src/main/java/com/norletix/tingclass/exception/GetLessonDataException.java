/*
 * A checked exception, with no message or fields, that signals a server error while fetching
 * lesson data.
 */
package com.norletix.tingclass.exception;

/**
 * 获取课程详细数据时服务器返回出错
 */
public class GetLessonDataException extends Exception {

	private static final long serialVersionUID = 1L;

}
