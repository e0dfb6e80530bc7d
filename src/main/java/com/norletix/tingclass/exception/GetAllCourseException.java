/*
 * A checked exception, with no message or fields, that signals a server error while fetching all
 * courses.
 */
package com.norletix.tingclass.exception;

/**
 * 获取全部教程数据时服务器返回出错
 */
public class GetAllCourseException extends Exception {

	private static final long serialVersionUID = 1L;

}
