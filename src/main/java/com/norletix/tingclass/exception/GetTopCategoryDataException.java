/*
 * A checked exception, with no message or fields, that signals empty top-level category data.
 */
package com.norletix.tingclass.exception;

/**
 * 获取的顶级分类数据为空
 */
public class GetTopCategoryDataException extends Exception {

	private static final long serialVersionUID = 1L;

}
