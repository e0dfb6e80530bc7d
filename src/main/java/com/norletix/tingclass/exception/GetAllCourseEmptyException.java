/*
 * A checked exception, with no message or fields, that signals an empty full course list.
 */
package com.norletix.tingclass.exception;

/**
 * 获取的全部教程数据为空
 */
public class GetAllCourseEmptyException extends Exception {

	private static final long serialVersionUID = 1L;

}
