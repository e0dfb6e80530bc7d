/*
 * Static helpers that turn JSON strings into the app's model objects, using a new Gson on each
 * call. TypeToken keeps the list element types that erasure would otherwise lose. Each method
 * returns whatever Gson yields, so null or empty input gives null. Malformed JSON throws
 * JsonSyntaxException, which only parseVersionObj declares.
 */
package com.norletix.tingclass.utils;

import com.norletix.tingclass.obj.AdsenseObj;
import com.norletix.tingclass.obj.CourseObj;
import com.norletix.tingclass.obj.DailyPushDataObj;
import com.norletix.tingclass.obj.LessonDataObj;
import com.norletix.tingclass.obj.MessageObj;
import com.norletix.tingclass.obj.RecommandCourseObj;
import com.norletix.tingclass.obj.TOPTuijianObj;
import com.norletix.tingclass.obj.VersionObj;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JsonParser {
	public static List<MessageObj> parseMessageObjList(String json) {
		// This empty list is replaced by Gson's result, so callers can still receive null.
		List<MessageObj> messages = new ArrayList<MessageObj>();
		Gson gson = new Gson();
		messages = gson.fromJson(json, new TypeToken<List<MessageObj>>() {
		}.getType());
		return messages;
	}

	public static List<RecommandCourseObj> parseRecommandCourseObjList(String json) {
		List<RecommandCourseObj> rcos = new ArrayList<RecommandCourseObj>();
		Gson gson = new Gson();
		rcos = gson.fromJson(json, new TypeToken<List<RecommandCourseObj>>() {
		}.getType());
		return rcos;
	}

	public static AdsenseObj parseAdsenseObj(String json) {
		Gson gson = new Gson();
		AdsenseObj ado = gson.fromJson(json, new TypeToken<AdsenseObj>() {
		}.getType());
		return ado;
	}

	/**
	 * Declares JsonSyntaxException, which checkUpdate in MenuPopShow catches.
	 */
	public static VersionObj parseVersionObj(String json)
			throws JsonSyntaxException {
		Gson gson = new Gson();
		VersionObj vo = gson.fromJson(json, new TypeToken<VersionObj>() {
		}.getType());
		return vo;
	}

	public static DailyPushDataObj parseDailyPushDataObj(String json) {
		Gson gson = new Gson();
		DailyPushDataObj vo = gson.fromJson(json, new TypeToken<DailyPushDataObj>() {
		}.getType());
		return vo;
	}

	public static TOPTuijianObj parseTOPTuijianDataObj(String json) {
		Gson gson = new Gson();
		TOPTuijianObj vo = gson.fromJson(json, new TypeToken<TOPTuijianObj>() {
		}.getType());
		return vo;
	}

	public static List<CourseObj> parseAllCourseDataObj(String json) {
		List<CourseObj> rcos = new ArrayList<CourseObj>();
		Gson gson = new Gson();
		rcos = gson.fromJson(json, new TypeToken<List<CourseObj>>() {
		}.getType());
		return rcos;
	}

	/**
	 * Expects a top-level JSON array.
	 */
	public static List<LessonDataObj> parseLessonDataObj(String json) {
		List<LessonDataObj> rcos = new ArrayList<LessonDataObj>();
		Gson gson = new Gson();
		rcos = gson.fromJson(json, new TypeToken<List<LessonDataObj>>() {
		}.getType());
		return rcos;
	}
}
