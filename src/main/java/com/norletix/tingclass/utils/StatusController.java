/*
 * Declares an empty class with no members.
 */
package com.norletix.tingclass.utils;

public class StatusController {

}
